/*
 * Checks which of a given set of packages are installed and reports the outcome as a single
 * statistics event.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

import java.util.HashMap;

public class DetectPackageUtil {
	/**
	 * Returns silently on a null context, null array or empty array; otherwise sends a map from
	 * each package name to "Exist" or "NoExist" as the event's data.
	 */
	public void detectPackages(String[] packageNamesArr, Context context) {
		if (packageNamesArr == null || context == null || packageNamesArr.length == 0) {
			return;
		}
		SupportLog.info("DetectPackageUtil", "packageNamesArr.len :" + packageNamesArr.length);
		HashMap mapResult = buildDetectResult(context, packageNamesArr);
		StatUtils.onEvent(context, "360sdk_detect_app", mapResult);
	}
	
	/**
	 * Returns null when context or the array is null; a name listed twice ends up as a single map
	 * entry.
	 */
	public static HashMap buildDetectResult(Context context, String[] packageNamesArr) {
		HashMap<String, String> mapResult = null;
		if (context != null && packageNamesArr != null) {
			mapResult = new HashMap<String, String>();
			for (String packageName : packageNamesArr) {
				if (isPackageInstalled(context, packageName)) {
					mapResult.put(packageName, "Exist");
				} else{
					mapResult.put(packageName, "NoExist");
				}
			}
		}
		return mapResult;
	}
	
	private static boolean isPackageInstalled(Context context, String packageName) {
		return DimenUtil.isAppInstalled(context, packageName);
	}

}
