package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class PathHelper {

    private PathHelper() {
    }

    /**
     * The SDK's folder on the external storage, "360gamecentersdk" under its root, where caches
     * and downloads are kept. Callers check first that the storage has room (StorageUtil).
     */
    public static String getStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "360gamecentersdk";
    }
}
