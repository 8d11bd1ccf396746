package com.qihoo.gamecenter.sdk.suspend.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.qihoo.gamecenter.sdk.login.plugin.util.SettingsUtil;

/**
 * The float window's saved state: the icon's last position, the red dot per game, the
 * personal-center skin per orientation and the three settings toggles. The red-dot calls declare
 * RemoteException as their callers expect a store that may live in another process.
 */
public final class SettingsStore {

    private static final String FILE = "qihoo_float_settings";

    private SettingsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveX(Context context, int x) {
        prefs(context).edit().putInt("icon_x", x).apply();
    }

    public static void saveY(Context context, int y) {
        prefs(context).edit().putInt("icon_y", y).apply();
    }

    /** 0 until a position was saved. */
    public static int getSavedX(Context context) {
        return prefs(context).getInt("icon_x", 0);
    }

    public static int getSavedY(Context context) {
        return prefs(context).getInt("icon_y", 0);
    }

    public static int getFlashCount(Context context) {
        return prefs(context).getInt("flash_count", 0);
    }

    public static void setRedPoint(Context context, String gameId, boolean show) throws RemoteException {
        prefs(context).edit().putBoolean("red_point_" + gameId, show).apply();
    }

    public static boolean hasRedPoint(Context context, String gameId) throws RemoteException {
        return prefs(context).getBoolean("red_point_" + gameId, false);
    }

    /** The cached skin image for the orientation, "" when none was saved. */
    public static String getSkinPath(Context context, boolean landscape) {
        return prefs(context).getString(skinKey(landscape), "");
    }

    public static void setSkinPath(Context context, String path, boolean landscape) {
        prefs(context).edit().putString(skinKey(landscape), path).apply();
    }

    private static String skinKey(boolean landscape) {
        return landscape ? "skin_path_h" : "skin_path_v";
    }

    // The toggles are on until the user turns them off (turning one off is what gets reported).

    public static void setAutoLogin(Context context, boolean on) {
        SettingsUtil.putBoolean(context, "gamecenter_sdk_plugin_key_setting_autologin", on);
    }

    public static boolean isAutoLogin(Context context) {
        return SettingsUtil.getBoolean(context, "gamecenter_sdk_plugin_key_setting_autologin", true);
    }

    public static void setHongbaoRemind(Context context, boolean on) {
        prefs(context).edit().putBoolean("hongbao_remind", on).apply();
    }

    public static boolean isHongbaoRemind(Context context) {
        return prefs(context).getBoolean("hongbao_remind", true);
    }

    public static void setAutoSpeedup(Context context, boolean on) {
        prefs(context).edit().putBoolean("auto_speedup", on).apply();
    }

    public static boolean isAutoSpeedup(Context context) {
        return prefs(context).getBoolean("auto_speedup", true);
    }
}
