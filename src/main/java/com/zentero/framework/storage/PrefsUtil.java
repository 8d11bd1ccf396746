/*
 * Reads and writes int values in the private preferences file "qcoinpay"; apply writes to disk in
 * the background, but a getInt that follows in the same process already sees the new value.
 */
package com.zentero.framework.storage;

import android.content.Context;

/**
 * The Q-coin module's small saved values (SharedPreferences "qcoinpay").
 */
public final class PrefsUtil {

    private static final String NAME = "qcoinpay";

    private PrefsUtil() {
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
