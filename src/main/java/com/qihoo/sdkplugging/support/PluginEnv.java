package com.qihoo.sdkplugging.support;

import android.content.Context;

import java.io.File;

/**
 * Where the plugin host runs: whether the platform can host plugins at all, and the folder that
 * keeps the plugin files.
 */
public class PluginEnv {
    private static final String PLUGIN_DIR = "360plugin";

    /**
     * Plugins are APKs whose code the host loads with the platform's DexClassLoader; without that
     * loader the plugin host stays off.
     */
    public static boolean isPluginEnabled() {
        try {
            Class.forName("dalvik.system.DexClassLoader");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The app's private folder for plugin files, ending with "/", made when missing; null when it
     * cannot be made.
     */
    public static String getPluginSavePath(Context ctx) {
        File dir = new File(ctx.getFilesDir(), PLUGIN_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
