/*
 * Wraps SharedPreferences: each getter reads one key with a default, and each setter opens an
 * editor, writes one key and applies it. The short overloads fill in a default of 0, 0L or null
 * and the default file, while getBoolean and putBoolean always use that file.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved settings. Calls that name no file use the pay settings file, "Pay_config",
 * where the pay screens keep their switches and limits.
 */
public final class PrefsUtil {

    private static final String DEFAULT_FILE = "Pay_config";

    private PrefsUtil() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, the same as a stored 0, so a switch that was never saved
        // counts as off where callers compare with 1.
        return getInt(context, key, 0, DEFAULT_FILE);
    }

    public static int getInt(Context context, String key, int defValue, String file) {
        // If the key holds a value of another type, such as a string, SharedPreferences throws
        // ClassCastException instead of returning the default.
        return prefs(context, file).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, key, value, DEFAULT_FILE);
    }

    public static void putInt(Context context, String key, int value, String file) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put sees the new value even before the file is saved.
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L, DEFAULT_FILE);
    }

    public static long getLong(Context context, String key, long defValue, String file) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, key, value, DEFAULT_FILE);
    }

    public static void putLong(Context context, String key, long value, String file) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context, DEFAULT_FILE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context, DEFAULT_FILE).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key gives null here, unlike the numeric getters, which give zero.
        return getString(context, key, null, DEFAULT_FILE);
    }

    public static String getString(Context context, String key, String defValue, String file) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value, String file) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    /**
     * Removing a key that is not there leaves the file as it was.
     */
    public static void remove(Context context, String key, String file) {
        prefs(context, file).edit().remove(key).apply();
    }
}
