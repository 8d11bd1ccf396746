/*
 * Fetches the user profile and the bulletin popup data from a remote API, and wraps an image
 * download helper. Each sync fetch builds two parameter lists and signs the URL with the key from
 * getDesKey. It then sends a GET with the account cookie, decrypts the body with that same key and
 * parses it as JSON. The async variants run the sync fetch on a new thread and post the result
 * through a Handler created on the calling thread, so that thread needs a Looper.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BulletinTasks2 {

    public static JSONObject fetchUserInfoSync(Context context) {
        // appid and nonce go in the first list, the per-request fields in the second.
        List<ViewUtil.NameValuePair> nvp1 = new ArrayList<>();
        String appid = DimenUtil.getAppKey(context);
        String nonce = ViewUtil.createNonce();
        nvp1.add(new ViewUtil.NameValuePair("appid", appid));
        nvp1.add(new ViewUtil.NameValuePair("nonce", nonce));
        List<ViewUtil.NameValuePair> nvp2 = new ArrayList<>();
        String token = AccountHelper.getAccessToken();
        // The profile request carries the account access token and a lite flag of "1" alongside
        // the SDK version.
        nvp2.add(new ViewUtil.NameValuePair("access_token", token));
        nvp2.add(new ViewUtil.NameValuePair("lite", "1"));
        String sdkVer = ViewUtil.getSdkVersion();
        nvp2.add(new ViewUtil.NameValuePair("sdkver", sdkVer));
        String key = ViewUtil.getDesKey();
        String url = ViewUtil.buildSignedUrl("http://api.gamebox.example/10/user/profile?", nvp1, nvp2, nvp2, key);
        SupportLog.info("BulletinTasks", "getBottomBarUserInfoSync url = ", url);
        SupportLog.info("BulletinTasks", "appid=", appid);
        SupportLog.info("BulletinTasks", "nonce=", nonce);
        String ret = HttpClient.get(context, url, AccountHelper.getCookie());
        SupportLog.info("BulletinTasks", "getBottomBarUserInfoSync server ret = ", ret);
        // A null response skips decryption; decryption must use the same key that signed the URL.
        if (ret != null) {
            ret = ViewUtil.decrypt(ret, key);
        }
        JSONObject res = null;
        // Any parse failure, such as a body that did not decrypt to JSON, is caught and logged,
        // leaving res null, so callers must handle a null result.
        try {
            res = new JSONObject(ret);
        } catch (Throwable e) {
            SupportLog.error("BulletinTasks", "getBottomBarUserInfoSync parse res error", e.getLocalizedMessage());
        }
        return res;
    }

    public static void fetchUserInfoAsync(final Context context, final JsonCallback callback) {
        // The Handler binds to the calling thread's Looper, so the callback runs back on that
        // thread rather than on the worker thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final JSONObject res = BulletinTasks2.fetchUserInfoSync(context);
                // With a null callback the request still runs and its result is dropped.
                if (callback != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onResult(res);
                        }
                    });
                }
            }
        }).start();
    }

    public interface JsonCallback {
        void onResult(JSONObject jSONObject);
    }

    public static String getDownloadPath(JSONObject json) {
        return ImageDownloadHelper.getDownloadPath(json);
    }

    /**
     * Same flow as fetchUserInfoSync but with no access token; the second list carries match=1 and
     * the SDK version.
     */
    public static JSONObject fetchBulletinSync(Context context) {
        List<ViewUtil.NameValuePair> nvp0 = new ArrayList<>();
        String appid = DimenUtil.getAppKey(context);
        String nonce = ViewUtil.createNonce();
        nvp0.add(new ViewUtil.NameValuePair("appid", appid));
        nvp0.add(new ViewUtil.NameValuePair("nonce", nonce));
        List<ViewUtil.NameValuePair> nvp1 = new ArrayList<>();
        nvp1.add(new ViewUtil.NameValuePair("match", "1"));
        String sdkVer = ViewUtil.getSdkVersion();
        nvp1.add(new ViewUtil.NameValuePair("sdkver", sdkVer));
        String key = ViewUtil.getDesKey();
        String url = ViewUtil.buildSignedUrl("http://api.gamebox.example/10/popup/activity?", nvp0, nvp1, nvp1, key);
        SupportLog.info("BulletinTasks", "appid=", appid);
        SupportLog.info("BulletinTasks", "nonce=", nonce);
        SupportLog.info("BulletinTasks", "match=1");
        String ret = HttpClient.get(context, url, AccountHelper.getCookie());
        SupportLog.info("BulletinTasks", "server ret = ", ret);
        if (ret != null) {
            ret = ViewUtil.decrypt(ret, key);
            SupportLog.info("BulletinTasks", "decoded server ret = ", ret);
        }
        JSONObject res = null;
        try {
            res = new JSONObject(ret);
        } catch (Throwable e) {
            SupportLog.error("BulletinTasks", "fetchBulletinInfo parse error", e.getLocalizedMessage());
        }
        return res;
    }

    public static void fetchBulletinAsync(final Context context, final JsonCallback callback) {
        // Same threading as fetchUserInfoAsync: a new thread per call, with the result delivered
        // on the calling thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final JSONObject res = BulletinTasks2.fetchBulletinSync(context);
                if (callback != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onResult(res);
                        }
                    });
                }
            }
        }).start();
    }

    public static void downloadImageAsync(Context context, boolean isNinePatch, String url, final JsonCallback callback) {
        // Adapts the image helper's callback to JsonCallback and forwards the result unchanged,
        // dropping it when callback is null; which thread it arrives on is up to
        // ImageDownloadHelper.
        ImageDownloadHelper.downloadImageAsync(context, isNinePatch, url, new ImageDownloadHelper.ImageCallback() {
            public void onImageReady(JSONObject res) {
                if (callback != null) {
                    callback.onResult(res);
                }
            }
        });
    }
}
