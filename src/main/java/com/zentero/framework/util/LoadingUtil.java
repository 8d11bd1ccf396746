package com.zentero.framework.util;

import android.content.Context;

import com.zentero.framework.net.RequestManager;

/**
 * Stops a screen's waiting: the requests it waits for are dropped, their answers no longer
 * reach it.
 */
public final class LoadingUtil {

    private LoadingUtil() {
    }

    public static void dismissLoading(Context context) {
        RequestManager.cancelAll(context);
    }
}
