package com.qihoo.sdkplugging.utils;

import android.os.Build;

/**
 * What the system offers for loading a plugin APK.
 */
public class SystemUtils {

    /**
     * A plugin's dex code runs only on Android's own runtime (Dalvik or ART, both naming their VM
     * "Dalvik"); on another VM the plugin cannot be loaded.
     */
    public static boolean isOsSupported() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    /**
     * Before Android 5.0 the app runs with the device ABI (Build.CPU_ABI); from 5.0 on, the ABI the
     * app was installed with is ApplicationInfo.primaryCpuAbi.
     */
    public static boolean useBuildCpuAbi() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
