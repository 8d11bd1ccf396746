/*
 * Opens the private "qihoo_push" preferences file through the application context held by
 * AppContext.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * des: 配置文件操作
 */
public class PreferenceUtil {

    public static SharedPreferences getAppSP() {
        return AppContext.getContext().getSharedPreferences("qihoo_push", Context.MODE_PRIVATE);
    }
}
