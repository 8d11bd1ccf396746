package com.qihoo.gamecenter.sdk.support.web;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer-service page: the address the cloud config names ("service_url"); null when it
 * names none, and the service screen then opens its own default page for the game.
 */
public class PageUrlProvider {

    public static String getPageUrl(Context context) {
        String json = ApkPluggingManager.getInstance().getInitJsonString();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            String url = new JSONObject(json).optString("service_url", null);
            return TextUtils.isEmpty(url) ? null : url;
        } catch (JSONException e) {
            return null;
        }
    }
}
