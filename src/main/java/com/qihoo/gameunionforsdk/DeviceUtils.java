package com.qihoo.gameunionforsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;

/** 详情：设备标识的MD5（打点用） */
public class DeviceUtils {

	/** MD5 of the device's Android id. */
	public static String getAndroidImeiMd5(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return FileNameUtils.toFileName(id == null ? "" : id);
	}

	/** MD5 of the maker, model and serial build fields. */
	public static String getAndroidDeviceMd5(Context context) {
		return FileNameUtils.toFileName(Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT);
	}
}
