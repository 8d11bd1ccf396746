package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the starts of the game that uses the SDK. The count is kept on the device and goes up
 * once per process, the first time it is asked for; 1 means the first start.
 */
public final class ContainerStats {

    private static final String PREFS_NAME = "sdk_container_stats";
    private static final String KEY_OPEN_COUNT = "open_count";

    private static int openCount = 0;

    private ContainerStats() {
    }

    public static synchronized int getOpenCount(Context context) {
        if (openCount == 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            openCount = prefs.getInt(KEY_OPEN_COUNT, 0) + 1;
            prefs.edit().putInt(KEY_OPEN_COUNT, openCount).commit();
        }
        return openCount;
    }
}
