package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.io.File;

public final class FileChecker {

    private FileChecker() {
    }

    /** Whether the path names an existing file; with isFile, a directory there does not count. */
    public static boolean exists(String path, boolean isFile) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && (!isFile || file.isFile());
    }
}
