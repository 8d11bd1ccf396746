package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.TreeSet;

/** What a screen's launch Intent carries, in the forms the requests send it. */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** The Intent's extras as a URL query ("name=value" joined by '&', encoded, name order). */
    public static String toQueryString(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return "";
        }
        Uri.Builder query = new Uri.Builder();
        for (String key : new TreeSet<String>(extras.keySet())) {
            Object value = extras.get(key);
            if (value != null) {
                query.appendQueryParameter(key, String.valueOf(value));
            }
        }
        String text = query.build().getEncodedQuery();
        return text == null ? "" : text;
    }

    /** Who opened the screen: the "plugin_extra_from" extra, else the function code. */
    public static String getSource(Intent intent) {
        String from = intent == null ? null : intent.getStringExtra("plugin_extra_from");
        return from != null ? from : String.valueOf(intent == null ? -1 : intent.getIntExtra("function_code", -1));
    }
}
