/*
 * Stores the application context rather than the one passed in, so no activity is kept alive. A
 * null argument clears it.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;

/**
 * des: 推送SDK的应用上下文，由 PushSdkWorker.initPushWorker 设置
 */
public class AppContext {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
