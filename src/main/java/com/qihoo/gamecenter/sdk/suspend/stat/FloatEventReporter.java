package com.qihoo.gamecenter.sdk.suspend.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;

/**
 * Reports a float-window event ("360FloatSdk_*") to the stats service, tagged with the game or
 * package it happened in.
 */
public final class FloatEventReporter {

    private FloatEventReporter() {
    }

    public static void report(String event, String id, Context context) {
        StatUtils.onEvent(context, event, StatUtils.singleMap("id", id));
    }
}
