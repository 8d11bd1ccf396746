/*
 * Picks a jump option: select walks the list in order and returns the first Transfer that is
 * enabled and whose package is installed with an accepted version code, or null. A version is
 * accepted when no ranges are given or when any range contains it inclusively.
 */
package com.qihoo.gameunionforsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 详情：分流注册(Followers)。
 */
public class TransferSelector {

	/**
	 * 详情：选择一种跳转 目前采用遍历匹配的方式
	 */
	public static Transfer select(Context context, List l) {
		Transfer target = null;
		for (int i = 0; i < l.size(); i++) {
			Transfer t = (Transfer) l.get(i);
			if (transble(context, t)) {
				target = t;
				return target;
			}
		}
		return target;
	}

	/**
	 * 详情：对跳转进行权限管理，以管控是否可以跳转
	 */
	public static boolean transble(Context context, Transfer t) {
		if (t.isEnable()) {
			if (isTargettransble(context, t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 详情：检查应用是否可以拉起
	 */
	public static boolean isTargettransble(Context context, Transfer t) {

		String packageName = t.getPackageName();
		List rs = t.getRanges();

		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A package that isn't installed is never chosen.
			return false;
		}
		if (packageInfo == null) {
			return false;
		}
		if (TextUtils.equals(packageInfo.applicationInfo.packageName,
				packageName)) {
			if (null == rs || rs.size() == 0) {
				return true;
			}
			int currentVersion = packageInfo.versionCode;
			// With versionCode 150 and ranges 100_120 and 140_160, the first range fails and the
			// second matches, so the result is true.
			for (int i = 0; i < rs.size(); i++) {
				Range r = (Range) rs.get(i);
				if (currentVersion >= r.getValley()
						&& currentVersion <= r.getPeak()) {
					return true;
				}
			}

			return false;
		}

		return false;
	}

}
