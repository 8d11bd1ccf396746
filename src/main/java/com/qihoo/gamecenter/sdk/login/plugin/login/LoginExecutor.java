/*
 * Sends one stats event, "360sdk_login_start", per call, tagged with the start type the caller
 * names and the function code read from the launch intent kept since construction.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;

import java.util.HashMap;
import java.util.Map;

/** Reports how a login screen started: "1" auto login, "2" one-key view, "3" account view. */
public class LoginExecutor {

    private final Activity activity;
    private final Intent intent;

    public LoginExecutor(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void report(String startType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_type", startType);
        // An intent without the extra gives -1, so the event then carries "-1".
        params.put("function_code", String.valueOf(intent.getIntExtra("function_code", -1)));
        StatUtils.onEvent(activity, "360sdk_login_start", params);
    }
}
