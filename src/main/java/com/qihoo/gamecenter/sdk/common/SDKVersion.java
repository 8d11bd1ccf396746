package com.qihoo.gamecenter.sdk.common;

/**
 * The SDK's version, as told to plugins, pages and the stats service.
 */
public final class SDKVersion {

    public static final int SDK_NEW_VERSION_CODE = 650;
    public static final String SDK_NEW_VERSION_NAME = "6.5.0";

    private SDKVersion() {
    }
}
