package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.url.ServiceUrlHelper;

/**
 * Share settings that the cloud config gives.
 */
public class ShareUtils {

    /** The WeChat app id of the cloud config that the plugin host fetched; null when it names none. */
    public static String getWeixinAppId(Context context) {
        return ServiceUrlHelper.fromConfig("weixin_appid");
    }
}
