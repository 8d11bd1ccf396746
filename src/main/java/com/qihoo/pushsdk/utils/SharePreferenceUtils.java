/*
 * Stores push SDK state in the private "push_share" preferences file through one lazily created
 * instance. Typed private set and get overloads wrap the editor and the reader, and each public
 * pair binds one fixed key to one type. Strings hold the app id, message ids, device token, token
 * send time and device id, longs hold two timestamps, and booleans hold three feature switches.
 * Nothing is cached here beyond what SharedPreferences itself keeps.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * des: SharePreference 工具类
 */

public class SharePreferenceUtils {
    /**
     * A separate file from the "qihoo_push" file used by PreferenceUtil.
     */
    private static final String FILE_NAME = "push_share";
    private static volatile SharePreferenceUtils instance;
    private SharedPreferences sharedPreferences;

    /**
     * These key strings are the names on disk; renaming one loses the value already stored under
     * it.
     */
    private static final String SHARED_PRE_KEY_APP_ID = "share_pre_key_appid"; //SDK对应的AppID，用户存储
    /**
     * All message ids live in one string value, so callers read, join and rewrite the whole list
     * on each change.
     */
    private static final String SHARED_PRE_MESSAGE_IDS = "share_pre_key_message_id"; //消息id，使用，分割

    private static final String MANUFACTURER_DEVICE_TOKEN = "manufacturer_device_token"; //厂商设备token
    private static final String MANUFACTURER_DEVICE_TOKEN_SEND_TIME = "manufacturer_device_token_send_time"; //发送厂商token的时间

    private static final String UNIQUE_DEVICE_ID = "unique_device_id";//唯一设备标示

    private static final String SHARE_PRE_KEY_ALIVE_LAST_TIME = "share_pre_key_alive_last_time";//最后一次拉起进程的时间
    private static final String SHARE_PRE_KEY_SUPPORT_MULTIPLEX = "share_pre_key_support_multiplex";//是否支持复用push信道
    private static final String SHARE_PRE_KEY_SUPPORT_CLOSE_SDK_PARSE = "share_pre_key_support_close_sdk_parse";//是否只支持厂商通道消息
    private static final String SHARE_PRE_KEY_SUPPORT_OPEN_API = "share_pre_key_support_open_api";//是否支持openapi
    private static final String SHARE_PRE_KEY_QUERY_GT_LAST_TIME = "share_pre_key_query_gt_last_time";//最后一次状态查询时间

    /**
     * Double-checked lazy singleton. Only the first context passed in is used, and the instance
     * field is volatile.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SharePreferenceUtils.class) {
                if (instance == null) {
                    instance = new SharePreferenceUtils(context);
                }
            }
        }
        return instance;
    }

    private SharePreferenceUtils(Context context) {
        // Only the SharedPreferences handle is kept, not the context.
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 设置储存的值
     *
     * @param key
     * @param value
     */
    private void set(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);

        // apply updates memory at once and writes to disk in the background, so a get right after
        // it already sees the value. commit writes synchronously, and the version check picks it
        // only below API 9.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * 设置储存的值
     *
     * @param key
     * @param value
     */
    private void set(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);

        if (android.os.Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * 设置储存的值
     *
     * @param key
     * @param value
     */
    private void set(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);

        if (android.os.Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }


    /**
     * 存储消息id
     *
     * @param messageIds 以,分割
     */
    public void setMessagesId(String messageIds) {
        set(SHARED_PRE_MESSAGE_IDS, messageIds);
    }

    /**
     * 获取已存储的消息id
     *
     * @return 返回字符串
     */
    public String getMessagesId() {
        // Returns "" when nothing is stored; splitting on commas is left to callers.
        return get(SHARED_PRE_MESSAGE_IDS, "");
    }

    /**
     * 获取储存的值
     *
     * @param key
     * @param def
     */
    private String get(String key, String def) {
        // getString throws ClassCastException if the key holds another type, so each key must
        // always be written with the same type as its getter reads.
        return sharedPreferences.getString(key, def);
    }

    /**
     * 获取储存的值
     *
     * @param key
     * @param def
     */
    private long get(String key, long def) {
        return sharedPreferences.getLong(key, def);
    }

    /**
     * 获取储存的值
     *
     * @param key
     * @param def
     */
    private boolean get(String key, boolean def) {
        return sharedPreferences.getBoolean(key, def);
    }

    /**
     * 设置appId
     *
     * @param appId 字符串
     */
    public void setAppId(String appId) {
        set(SHARED_PRE_KEY_APP_ID, appId);
    }

    /**
     * 获取appId
     *
     * @return 返回字符串
     */
    public String getAppId() {
        return get(SHARED_PRE_KEY_APP_ID, "");
    }

    /**
     * 设置 MANUFACTURER_DEVICE_TOKEN
     *
     * @param token token
     */
    public void setManufacturerDeviceToken(String token) {
        set(MANUFACTURER_DEVICE_TOKEN, token);
    }

    /**
     * 获取 MANUFACTURER_DEVICE_TOKEN
     *
     * @return 返回字符串
     */
    public String getManufacturerDeviceToken() {
        return get(MANUFACTURER_DEVICE_TOKEN, "");
    }

    /**
     * 设置 发送token的时间
     *
     * @param time 时间
     */
    public void setSendTokenLastTime(String time) {
        set(MANUFACTURER_DEVICE_TOKEN_SEND_TIME, time);
    }

    /**
     * 获取 发送token的时间
     *
     * @return 返回字符串
     */
    public String getSendTokenLastTime() {
        // Unlike the other times, this one is stored as a string, so callers format and parse it
        // themselves.
        return get(MANUFACTURER_DEVICE_TOKEN_SEND_TIME, "");
    }

    /**
     * 获取 唯一设备标示
     *
     * @return 返回字符串
     */
    public String getUniqueDeviceId() {
        // The device id is only read and written here; this class never generates one.
        return get(UNIQUE_DEVICE_ID, "");
    }

    /**
     * 设置 唯一设备标示
     *
     * @param time 唯一设备标示
     */
    public void setUniqueDeviceId(String time) {
        set(UNIQUE_DEVICE_ID, time);
    }

    /**
     * 设置启动进程的时间
     *
     * @param time
     */
    public void setStartAliveEventTime(long time) {
        set(SHARE_PRE_KEY_ALIVE_LAST_TIME, time);
    }

    /**
     * 获取进程启动时间
     *
     * @return
     */
    public long getStartAliveEventTime() {
        // The int literal 0 selects get(String, long) through widening and is returned when the
        // time was never saved.
        return get(SHARE_PRE_KEY_ALIVE_LAST_TIME, 0);
    }

    /**
     * 设置查询gt信道状态时间
     *
     * @param time
     */
    public void setQueryGTStatusTime(long time) {
        set(SHARE_PRE_KEY_QUERY_GT_LAST_TIME, time);
    }

    /**
     * 获取查询gt信道状态时间
     *
     * @return
     */
    public long getQueryGTStatusTime() {
        // Same default of 0 as the alive time, so a stored 0 and a missing value read the same.
        return get(SHARE_PRE_KEY_QUERY_GT_LAST_TIME, 0);
    }

    /**
     * 设置是否支持openapi
     *
     * @param support
     */
    public void setSupportOpenApi(boolean support) {
        set(SHARE_PRE_KEY_SUPPORT_OPEN_API, support);
    }

    /**
     * 获取是否支持openapi
     *
     * @return
     */
    public boolean getSupportOpenApi() {
        // Boolean switches read as false until they are set.
        return get(SHARE_PRE_KEY_SUPPORT_OPEN_API, false);
    }

    /**
     * 设置是否支持复用信道
     *
     * @param support
     */
    public void setSupportMultiplex(boolean support) {
        set(SHARE_PRE_KEY_SUPPORT_MULTIPLEX, support);
    }

    /**
     * 获取是否支持复用信道
     *
     * @return
     */
    public boolean getSupportMultiplex() {
        return get(SHARE_PRE_KEY_SUPPORT_MULTIPLEX, false);
    }

    /**
     * 设置是否支持sdk解析通知栏
     *
     * @param support
     */
    public void setCloseSdkParseMessage(boolean support) {
        set(SHARE_PRE_KEY_SUPPORT_CLOSE_SDK_PARSE, support);
    }

    /**
     * 获取是否支持sdk解析通知栏
     *
     * @return
     */
    public boolean getCloseSdkParseMessage() {
        // Reads false until setCloseSdkParseMessage(true) has been called.
        return get(SHARE_PRE_KEY_SUPPORT_CLOSE_SDK_PARSE, false);
    }
}
