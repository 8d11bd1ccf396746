package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;

/**
 * The stats of the login flow's steps (the real-name step among them).
 */
public final class LoginStat {

    private LoginStat() {
    }

    public static void report(Context context, int step, String value) {
        StatUtils.onEvent(context, "360sdk_login_step_" + step, StatUtils.singleMap("value", value));
    }

    public static void reportProcess(Context context, int result) {
        StatUtils.onEvent(context, "360sdk_login_process", StatUtils.singleMap("result", String.valueOf(result)));
    }
}
