package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * What the game asks about the device and its own build: the channel the game was published on
 * (manifest meta-data QHOPENSDK_CHANNEL), the mobile operator and the current network.
 */
public final class DeviceInfo {

    private static final String META_CHANNEL = "QHOPENSDK_CHANNEL";

    private DeviceInfo() {
    }

    /** The channel as the manifest gives it; "" when it gives none. */
    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(META_CHANNEL) != null) {
                return String.valueOf(metaData.get(META_CHANNEL)).trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /** The channel as a number; 0 when it is missing or not a number. */
    public static int getChannelCode(Context context) {
        try {
            return Integer.parseInt(getAppChannel(context));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The SIM's operator as MCC and MNC, e.g. "46000"; "" without a SIM. */
    public static String getProviderInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /** The kind of network in use, e.g. "WIFI" or "MOBILE"; "" when there is none. */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName();
    }
}
