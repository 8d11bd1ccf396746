/*
 * Gathers device identifiers and caches each one in a static field after its first lookup, so
 * later calls in the same process return that first value. getDeviceId2 hashes the IMEI, Android
 * ID and serial number joined together through DigestUtil, while getHashedImei hashes the IMEI
 * alone. A failed IMEI or serial lookup is stored as an empty string, so the hash is still
 * computed from the parts that succeeded.
 */
package com.qihoo.sdk.ureport;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class DeviceInfo {

    static {
        int SDK_INT = Build.VERSION.SDK_INT;
        String MODEL = Build.MODEL.toLowerCase();
        String MANUFACTURER = Build.MANUFACTURER.toLowerCase();
        String DISPLAY = Build.DISPLAY.toLowerCase();
    }

    /**
     * A null field means the value has not been looked up yet. For the IMEI and the serial number,
     * an empty string means the lookup threw.
     */
    private static String androidId = null;
    private static String imei = null;
    private static String hashedImei = null;
    private static String deviceId = null;
    private static String serialNumber = null;

    private static String getAndroidId2(ContentResolver contentResolver) {
        try {
            // If this lookup throws, androidId stays null, so the next call tries again.
            if (androidId == null) {
                androidId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
        }
        return androidId;
    }

    public static String getDeviceId2(Context context) {
        if (deviceId == null) {
            new StringBuilder("getAndroidImei(context) ＝ ").append(getImei(context));
            new StringBuilder("getAndroidId(context.getContentResolver()) ＝ ").append(getAndroidId2(context.getContentResolver()));
            new StringBuilder("getSerialNumber() ＝ ").append(getSerialNumber2());
            new StringBuilder("m3 ＝ ").append(DigestUtil.hash(getImei(context) + getAndroidId2(context.getContentResolver()) + getSerialNumber2()));
            // A null Android ID is joined in as the text "null". For example, an empty IMEI plus
            // Android ID A plus serial S hashes the string "AS".
            deviceId = DigestUtil.hash(getImei(context) + getAndroidId2(context.getContentResolver()) + getSerialNumber2());
        }
        return deviceId;
    }

    private static String getSerialNumber2() {
        if (serialNumber == null) {
            try {
                // The serial number is read through reflection on the hidden SystemProperties
                // class. Any failure, including a missing class, leaves an empty string.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialNumber = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                serialNumber = "";
            }
        }
        return serialNumber;
    }

    private static String getImei(Context context) {
        if (imei == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();

            } catch (Exception e) {
                imei = "";
            }
        }

        return imei;
    }

    public static String getHashedImei(Context context) {
        // With a null context nothing is computed, and null is returned until a call with a
        // context succeeds.
        if (hashedImei == null && context != null) {
            hashedImei = DigestUtil.hash(getImei(context));
        }
        return hashedImei;
    }
}
