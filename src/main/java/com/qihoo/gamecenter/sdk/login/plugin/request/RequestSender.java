/*
 * Holds two account-server helpers. buildRequest assembles the find-password parameters and
 * returns UrlBuilder's result for them. send runs any parameter map through LoginLogic.request on
 * a worker thread and reports back on the main thread. The package's request classes build their
 * own maps and hand them to send.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.net.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server's find-password request: which phone is bound to the account. The answer is
 * {errno, errmsg, data{secmobile{number}}}.
 */
public final class RequestSender {

    private RequestSender() {
    }

    public static String buildRequest(Activity activity, String account, String from, String launchQuery) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.findPwd");
        params.put("account", account);
        params.put("from", from);
        params.put("launch", launchQuery);
        String appId = DimenUtil.getAppKey(activity);
        // A missing app id or request key is sent as "" rather than null.
        params.put("appid", appId == null ? "" : appId);
        String key = DimenUtil.getRequestKey(activity);
        return UrlBuilder.build(params, key == null ? "" : key);
    }

    /**
     * Sends an account-server request off the main thread; on the main thread the callback gets
     * 0 with the answer, or -1 with the reason and null.
     */
    static void send(final Activity activity, final Map<String, String> params, final RequestCallback callback) {
        // Bound to the main Looper, so the callback runs on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = LoginLogic.request(activity, params);
                JSONObject json = null;
                // The error text is "no answer" for a null body, or the parser's message for a
                // body that is not JSON.
                String error = body == null ? "no answer" : null;
                if (body != null) {
                    try {
                        json = new JSONObject(body);
                    } catch (JSONException e) {
                        error = e.getMessage();
                    }
                }
                final JSONObject data = json;
                final String reason = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 only says the body parsed as JSON; any server errno inside data
                        // is left to the callback to read.
                        callback.onResult(data == null ? -1 : 0, reason, data);
                    }
                });
            }
        }).start();
    }
}
