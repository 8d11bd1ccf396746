package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Settings of the download helpers: the prefix of the names they give, the debug switch, and the
 * folder that keeps what they download (the app's external Download folder, as DownloadService
 * uses, else its private files).
 */
public class DownloadConfig {
    private static String sPrefix = "";
    private static boolean sDebug = false;
    private static File sDownloadDir = null;

    public static void setPrefix(String prefix) {
        sPrefix = prefix;
    }

    public static void init(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        sDownloadDir = dir != null ? dir : context.getFilesDir();
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
