package com.qihoo.gamecenter.sdk.login.plugin.captcha;

import android.content.Context;

/** Takes the account server's captcha answer ({sc, bitmap}); getResponse gives it back. */
public class CaptchaTask {

    private String response;

    public void onResponse(String result, Context context) {
        this.response = result;
    }

    public String getResponse() {
        return response;
    }
}
