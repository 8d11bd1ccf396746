package com.qihoo.pushsdk.utils;

import android.util.Log;

/**
 * des: 推送SDK的日志
 */
public class LogUtils {

    /**
     * Debug output only when the "QPush" tag is loggable at DEBUG (adb shell setprop
     * log.tag.QPush DEBUG).
     */
    public static boolean isDebug() {
        return Log.isLoggable("QPush", Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
