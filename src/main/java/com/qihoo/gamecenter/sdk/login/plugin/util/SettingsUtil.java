package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings and counters (auto login on or off, the bulletin and marquee show
 * counts and timeouts), kept in one SharedPreferences file.
 */
public final class SettingsUtil {

    private static final String FILE = "gamecenter_sdk_plugin_settings";
    private static final String KEY_STRENGTH = "gamecenter_sdk_plugin_key_setting_strength";

    private SettingsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The saved value, 0 when none is saved. */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** Whether the register form shows the password strength in colour (on unless turned off). */
    public static boolean isStrengthEnabled(Context context) {
        return getBoolean(context, KEY_STRENGTH, true);
    }
}
