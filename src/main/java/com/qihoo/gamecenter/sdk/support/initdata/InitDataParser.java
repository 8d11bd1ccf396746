package com.qihoo.gamecenter.sdk.support.initdata;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.SdkGlobals;
import com.qihoo.gamecenter.sdk.login.plugin.config.LoginConfig;

/**
 * The plugin's init data (the cloud config) arrived: the login switches are read again from it.
 */
public final class InitDataParser {

    private InitDataParser() {
    }

    public static void parse(Context context, String json) {
        LoginConfig.getInstance().init(context);
        SdkGlobals.loginConfig = LoginConfig.getInstance().getConfig();
    }
}
