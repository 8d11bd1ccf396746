package com.qihoo.gamecenter.sdk.support.url;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.web.PageUrlProvider;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service pages the cloud config names for the plugin: the forum ("bbs_url"), the customer
 * service (PageUrlProvider) and the plugin's own page ("plugin_url"); null when it names none.
 */
public final class ServiceUrlHelper {

    private ServiceUrlHelper() {
    }

    public static String getBbsUrl(Context context) {
        return fromConfig("bbs_url");
    }

    public static String getKefuUrl(Context context) {
        return PageUrlProvider.getPageUrl(context);
    }

    public static String getPluginUrl(Context context) {
        return fromConfig("plugin_url");
    }

    public static String fromConfig(String key) {
        String json = ApkPluggingManager.getInstance().getInitJsonString();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            String url = new JSONObject(json).optString(key, null);
            return TextUtils.isEmpty(url) ? null : url;
        } catch (JSONException e) {
            return null;
        }
    }
}
