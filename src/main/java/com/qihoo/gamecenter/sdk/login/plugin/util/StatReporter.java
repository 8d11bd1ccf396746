package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;

/** Reports the login plugin's numbered stat events, each with one value. */
public final class StatReporter {

    private StatReporter() {
    }

    public static void report(Context context, int event, String value) {
        StatUtils.onEvent(context, "360sdk_plugin_event_" + event, StatUtils.singleMap("value", value));
    }
}
