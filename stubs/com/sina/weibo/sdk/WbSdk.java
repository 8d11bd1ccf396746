// Stand-in for the Weibo SDK 4.x entry (com.sina.weibo.sdk), which no registry serves. Only the
// member the SDK calls: it keeps the app's auth info; there is no Weibo app here.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
