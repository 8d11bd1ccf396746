package com.qihoo.gamecenter.sdk.common.utils;

import android.os.Environment;
import android.os.StatFs;

public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * The bytes free for the app on the external storage (where the SDK's storage root lies); 0
     * when it is not mounted.
     */
    public static long getFreeSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0L;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // StatFs throws when the file system cannot be read.
            return 0L;
        }
    }
}
