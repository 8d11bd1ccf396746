/*
 * Formats the current time as 24-hour hours and minutes, for example 09:05, in the default locale.
 */
package com.qihoo.pushsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * des: 时间工具类
 */
public class DateUtils {

    /**
     * 当前时间，通知栏上显示的 时:分
     */
    public static String getCurTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
