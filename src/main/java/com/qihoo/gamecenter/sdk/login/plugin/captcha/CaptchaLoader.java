/*
 * Each load starts its own thread for the getCaptcha request and hands the body to the task on the
 * UI thread, so overlapping loads may answer in any order.
 */
package com.qihoo.gamecenter.sdk.login.plugin.captcha;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;

import java.util.HashMap;
import java.util.Map;

/** Fetches a new captcha from the account server off the main thread. */
public class CaptchaLoader {

    private final Activity activity;

    public CaptchaLoader(Activity activity, Intent launchIntent) {
        this.activity = activity;
    }

    public void load(final CaptchaTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "CommonAccount.getCaptcha");
                // Only the method goes in here, and request adds appid; the body is null when the
                // server cannot be reached.
                final String body = LoginLogic.request(activity, params);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The task receives the body, null included, on the UI thread.
                        task.onResponse(body, activity);
                    }
                });
            }
        }).start();
    }
}
