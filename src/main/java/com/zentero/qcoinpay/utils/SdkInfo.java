package com.zentero.qcoinpay.utils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;

/**
 * Who is asking, as the Q-coin requests say it: the caller name ("from") and the SDK version.
 */
public final class SdkInfo {

    public static String from = "mobile_sdk";
    public static String version = String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE);

    private SdkInfo() {
    }
}
