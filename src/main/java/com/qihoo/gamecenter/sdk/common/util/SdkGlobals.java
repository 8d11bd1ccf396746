package com.qihoo.gamecenter.sdk.common.util;

import org.json.JSONObject;

/**
 * Values the SDK reads everywhere after start: the cloud login config.
 */
public final class SdkGlobals {

    public static JSONObject loginConfig = null;

    private SdkGlobals() {
    }
}
