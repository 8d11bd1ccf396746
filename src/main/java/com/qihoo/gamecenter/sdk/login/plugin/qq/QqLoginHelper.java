package com.qihoo.gamecenter.sdk.login.plugin.qq;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

/**
 * Login with QQ: whether the QQ app is installed, and the open id and token of the last QQ
 * authorisation (none until one succeeds).
 */
public final class QqLoginHelper {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static QqLoginHelper instance;
    private static String openId;
    private static String accessToken;

    private QqLoginHelper() {
    }

    public static synchronized QqLoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QqLoginHelper();
        }
        return instance;
    }

    public boolean isQqInstalled(Context context) {
        return DimenUtil.isAppInstalled(context, QQ_PACKAGE);
    }

    public static String getOpenId() {
        return openId;
    }

    public static String getAccessToken() {
        return accessToken;
    }
}
