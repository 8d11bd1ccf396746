package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.zentero.framework.MD5;
import com.zentero.framework.storage.PrefsUtil;
import com.zentero.framework.util.DeviceUtil;

import java.util.HashMap;

/**
 * Gathers the device values that a pay request carries in its secure part: the hashed IDs, the
 * address, the phone, the last known location and the cell signal that PayAct saved
 * (pre_cell_rssi). Values the caller already set stay.
 */
public class DeviceInfoCollector {

    private final Context mContext;
    private Location mLocation;

    public DeviceInfoCollector(Context context) {
        mContext = context;
    }

    /** Takes the last location any provider knows (nothing without the permission). */
    public void startLocation() {
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (mLocation == null || location.getTime() > mLocation.getTime())) {
                    mLocation = location;
                }
            }
        } catch (Exception e) {
            // no permission or no provider: no location
        }
    }

    public void collect(HashMap<String, String> params) {
        putIfAbsent(params, "imei", hash(DeviceUtil.getImei(mContext)));
        putIfAbsent(params, "imsi", hash(DeviceUtil.getImsi(mContext)));
        putIfAbsent(params, "mac", hash(DeviceUtil.getMacAddress()));
        putIfAbsent(params, "client_ip", DeviceUtil.getClientIp());
        putIfAbsent(params, "lineNum", DeviceUtil.getLineNumber(mContext));
        putIfAbsent(params, "phone_type", DeviceUtil.getPhoneType());
        putIfAbsent(params, "os_version", String.valueOf(Build.VERSION.SDK_INT));
        putIfAbsent(params, "version", SdkInfo.version);
        putIfAbsent(params, "isapk", "Y");
        if (mLocation != null) {
            putIfAbsent(params, "location", mLocation.getLongitude() + "," + mLocation.getLatitude());
        }
        int rssi = PrefsUtil.getInt(mContext, "pre_cell_rssi", Integer.MIN_VALUE);
        if (rssi != Integer.MIN_VALUE) {
            putIfAbsent(params, "cell_rssi", String.valueOf(rssi));
        }
    }

    private static String hash(String value) {
        return TextUtils.isEmpty(value) ? "" : MD5.getMD5(value);
    }

    private static void putIfAbsent(HashMap<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value) && !params.containsKey(key)) {
            params.put(key, value);
        }
    }
}
