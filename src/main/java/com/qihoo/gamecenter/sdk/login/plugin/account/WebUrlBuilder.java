package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;
import android.net.Uri;

/** The web page that recovers the password of an account without a bound phone. */
public final class WebUrlBuilder {

    public static final String FIND_PASSWORD_PAGE = "http://i.service.example/findpwd";

    private WebUrlBuilder() {
    }

    public static String build(Activity activity, String account) {
        return Uri.parse(FIND_PASSWORD_PAGE).buildUpon().appendQueryParameter("account", account)
                .appendQueryParameter("client", activity.getPackageName()).build().toString();
    }
}
