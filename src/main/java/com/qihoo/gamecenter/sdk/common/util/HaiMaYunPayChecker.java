package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * Whether a pay goes to the cloud machine's own pay: 1 when the game runs on a cloud machine (its
 * marker file is there and the running plugin confirms it), 0 otherwise. Without a running plugin
 * the SDK's own QR pay serves the cloud machine (DispatcherPay).
 */
public final class HaiMaYunPayChecker {

    private HaiMaYunPayChecker() {
    }

    public static int check(Context context, boolean pluginCanWork, String fileName) {
        if (context == null || !pluginCanWork || !FileChecker.exists(fileName, true)) {
            return 0;
        }
        return ApkPluggingManager.runInHaiMaYun() ? 1 : 0;
    }
}
