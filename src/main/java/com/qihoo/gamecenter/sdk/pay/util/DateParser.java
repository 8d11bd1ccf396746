package com.qihoo.gamecenter.sdk.pay.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the pay server's times ("2026-12-17 12:00:00"); the views compare them with the server's
 * own time, never with the device's.
 */
public final class DateParser {

    private DateParser() {
    }

    public static Date parse(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.parse(text);
    }
}
