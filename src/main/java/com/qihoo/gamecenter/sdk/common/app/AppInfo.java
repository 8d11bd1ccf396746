package com.qihoo.gamecenter.sdk.common.app;

import com.qihoo.gamecenter.sdk.common.SdkContext;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

/**
 * The game's own settings as the SDK knows them.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /** The game's app key (its manifest meta-data), or null before the SDK has the game's activity. */
    public static String getAppKey() {
        return SdkContext.activity == null ? null : DimenUtil.getAppKey(SdkContext.activity);
    }
}
