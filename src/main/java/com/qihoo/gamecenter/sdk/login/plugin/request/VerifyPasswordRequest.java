package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the signed-in account's password (its MD5) on the account server: errno 0 with
 * user{username, loginemail}, 5025 after too many wrong tries.
 */
public class VerifyPasswordRequest {

    private final Activity activity;
    private final Map<String, String> params = new HashMap<String, String>();

    public VerifyPasswordRequest(Activity activity, String qid, String passwordMd5, String captcha) {
        this.activity = activity;
        params.put("method", "CommonAccount.verifyPassword");
        params.put("qid", qid);
        params.put("password", passwordMd5);
        params.put("uc", captcha);
    }

    public void send(RequestCallback callback) {
        RequestSender.send(activity, params, callback);
    }
}
