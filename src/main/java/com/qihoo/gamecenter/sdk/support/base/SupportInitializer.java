package com.qihoo.gamecenter.sdk.support.base;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;

/**
 * Prepares the support module on the application context before its screens open: the shared
 * image binder and the system-message manager.
 */
public final class SupportInitializer {

    private SupportInitializer() {
    }

    public static void init(Context context) {
        StateDrawableBinder.getInstance(context);
        MessageManager.getInstance(context);
    }
}
