package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;

/**
 * The app the download helpers run in.
 */
public class DownloadContext {
    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The app's context, or null before init. */
    public static Context getContext() {
        return sContext;
    }
}
