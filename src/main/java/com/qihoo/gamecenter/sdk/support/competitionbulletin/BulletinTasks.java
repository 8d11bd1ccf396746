/*
 * Fetches popup data as JSON from the popwin endpoint, either blocking or on a background thread
 * with the result delivered through a listener. fetchBulletinAsync runs fetchBulletin on a new
 * thread and posts the result, which may be null, back to the thread that called it.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BulletinTasks {
    public static void fetchBulletinAsync(final Context context, final OnBulletinListener listener) {

        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                final JSONObject obj = fetchBulletin(context);
                if (listener != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onResult(obj);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Blocking network call meant for a worker thread. Builds a signed url from appid and nonce
     * plus match=1 and sdkver, sends it with the account cookie, decrypts the reply with the DES
     * key and parses it. Returns null when the reply is missing or does not parse as a JSON
     * object.
     */
    public static JSONObject fetchBulletin(Context context) {

        List<ViewUtil.NameValuePair> params = new ArrayList<ViewUtil.NameValuePair>();
        String appId = DimenUtil.getAppKey(context);
        String nonce = ViewUtil.createNonce();
        params.add(new ViewUtil.NameValuePair("appid", appId));
        params.add(new ViewUtil.NameValuePair("nonce", nonce));

        List<ViewUtil.NameValuePair> allParam = new ArrayList<ViewUtil.NameValuePair>();
        allParam.add(new ViewUtil.NameValuePair("match", "1"));
        String sdkver = ViewUtil.getSdkVersion();
        allParam.add(new ViewUtil.NameValuePair("sdkver", sdkver));

        String DesKey = ViewUtil.getDesKey();
        String url = ViewUtil.buildSignedUrl("http://api.service.example/10/popup/popwin?",
                params, allParam, allParam, DesKey);

        SupportLog.info("BulletinTasks", "appid=", appId);
        SupportLog.info("BulletinTasks", "nonce=", nonce);
        SupportLog.info("BulletinTasks", "match=1");

        //从服务器获取信息
        String ret = HttpClient.get(context, url, AccountHelper.getCookie());

        SupportLog.info("BulletinTasks", "server ret = ", ret);

        if (ret != null) {
            ret = ViewUtil.decrypt(ret, DesKey);
            SupportLog.info("BulletinTasks", "decoded server ret = ", ret);
        }

        // A null reply makes the JSONObject constructor throw; every failure is caught here and
        // turned into a null result.
        try {
            return new JSONObject(ret);
        } catch (Throwable e) {
            SupportLog.error("BulletinTasks", "fetchBulletinInfo parse error", e.getLocalizedMessage());
        }

        return null;
    }

    public interface OnBulletinListener {
        void onResult(JSONObject obj);
    }
}
