package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * Keeps the last WeChat authorisation code, which the login with WeChat exchanges for an account.
 */
public final class WxAuthCodeStore {

    private static final String FILE = "wx_auth";

    private WxAuthCodeStore() {
    }

    public static void save(Context context, String code) {
        PrefsUtil.putString(context, "code", code, FILE);
    }
}
