/*
 * Keeps the three settings from the pull answer in the app's preferences. save writes them, and
 * the getters read them back with the same defaults. A key the server leaves out therefore reads
 * as empty text or 0.
 */
package com.qihoo.pushsdk.cx;

import android.content.SharedPreferences;

import com.qihoo.pushsdk.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * des: 推送客户端配置（通知布局名、5.0 以上的小图标名、通知栏最多保留的条数），
 * 由推送服务下发，存于 PreferenceUtil 的配置文件
 */
public class PushClientConfig {
    private static final String KEY_LAYOUT_NAME = "user_defined_layout_name";
    private static final String KEY_ALPHA_ICON_NAME = "alpha_icon_name";
    private static final String KEY_MAX_NOTIFICATION_NUMBER = "max_notification_number";

    /**
     * 保存服务下发的配置；为空时不改动
     */
    public static void save(JSONObject config) {
        if (config == null) {
            return;
        }
        // All three keys are rewritten together, so a config that lacks one key replaces its
        // earlier value with the default. apply writes in the background.
        PreferenceUtil.getAppSP().edit()
                .putString(KEY_LAYOUT_NAME, config.optString(KEY_LAYOUT_NAME, ""))
                .putString(KEY_ALPHA_ICON_NAME, config.optString(KEY_ALPHA_ICON_NAME, ""))
                .putInt(KEY_MAX_NOTIFICATION_NUMBER, config.optInt(KEY_MAX_NOTIFICATION_NUMBER, 0))
                .apply();
    }

    public static String getUserDefinedLayoutName() {
        return sp().getString(KEY_LAYOUT_NAME, "");
    }

    public static String getAlphaIconName() {
        return sp().getString(KEY_ALPHA_ICON_NAME, "");
    }

    /**
     * 0 表示不限条数
     */
    public static int getMaxNotificationNumber() {
        return sp().getInt(KEY_MAX_NOTIFICATION_NUMBER, 0);
    }

    private static SharedPreferences sp() {
        return PreferenceUtil.getAppSP();
    }
}
