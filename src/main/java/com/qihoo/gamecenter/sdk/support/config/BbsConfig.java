/*
 * Reads the page screen's settings from the JSON string that ApkPluggingManager holds. Each getter
 * parses that string afresh through config(), so no parsed copy is kept between calls, and an
 * absent or unparsable string reads as no settings.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The page screen's settings from the cloud config: the default page ("bbs_url") and which app
 * opens a link of a URL scheme ("bbs_scheme_packages", scheme to package name).
 */
public class BbsConfig {

    public static String getDefaultUrl(Context context) {
        JSONObject config = config();
        // Null when there is no config or it has no "bbs_url" key. The context argument is not
        // used.
        return config == null ? null : config.optString("bbs_url", null);
    }

    public static HashMap getSchemePackageMap(Context context) {
        // Always returns a map; it is empty when the config or its "bbs_scheme_packages" object is
        // missing.
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject config = config();
        JSONObject schemes = config == null ? null : config.optJSONObject("bbs_scheme_packages");
        if (schemes != null) {
            Iterator<String> keys = schemes.keys();
            while (keys.hasNext()) {
                String scheme = keys.next();
                // A value that is not a string is stored as its text.
                map.put(scheme, schemes.optString(scheme));
            }
        }
        return map;
    }

    private static JSONObject config() {
        String json = ApkPluggingManager.getInstance().getInitJsonString();
        // An empty or missing string gives null, the same as JSON that fails to parse below, so
        // callers only have to check for null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
