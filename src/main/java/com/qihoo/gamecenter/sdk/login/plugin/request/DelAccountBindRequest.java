package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Takes the bound phone off the signed-in account: errno 0, or 308 when it needs a user name first. */
public class DelAccountBindRequest {

    private final Activity activity;

    public DelAccountBindRequest(Activity activity) {
        this.activity = activity;
    }

    public void send(RequestCallback callback, String accessToken, String qid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.delAccountBind");
        params.put("access_token", accessToken);
        params.put("qid", qid);
        RequestSender.send(activity, params, callback);
    }
}
