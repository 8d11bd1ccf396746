package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share settings that the cloud config gives.
 */
public class ShareUtils {

    /** The WeChat app id of the cloud config that the plugin host fetched; null when it names none. */
    public static String getWeixinAppId(Context context) {
        String json = ApkPluggingManager.getInstance().getInitJsonString();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            String appId = new JSONObject(json).optString("weixin_appid", null);
            return TextUtils.isEmpty(appId) ? null : appId;
        } catch (JSONException e) {
            return null;
        }
    }
}
