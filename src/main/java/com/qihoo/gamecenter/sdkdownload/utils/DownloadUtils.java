/*
 * Reports the id of the thread that runs the app's main looper.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.os.Looper;

public class DownloadUtils {

    public static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }
}
