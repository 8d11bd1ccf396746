// Stand-in for the Weibo SDK 4.x token store (com.sina.weibo.sdk), which no registry serves. It
// reads the token a Weibo authorisation saved in the app's preferences; with no Weibo app here,
// none was saved and the token is empty.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {

    private static final String PREFS = "com_weibo_sdk_android";

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new Oauth2AccessToken(prefs.getString("uid", ""), prefs.getString("access_token", ""));
    }
}
