/*
 * Tells whether a package is installed by asking the package manager for its info: found gives
 * true, and NameNotFoundException gives false.
 */
package com.qihoo.gamecenter.gamepush.notification.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 判断一个应用是否已安装
 */
public class InstalledPackageChecker {

    public static boolean isInstalled(Context context, String packageName) {
        // A null context or an empty name gives false with no lookup.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
