package com.qihoo.gamecenter.sdk.login.plugin.logic;

import org.json.JSONObject;

/** Takes the account server's answer to one login; a cancelled listener still gets it. */
public abstract class LoginResultListener {

    private volatile boolean canceled;

    public abstract void onResult(JSONObject data);

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
