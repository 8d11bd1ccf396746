package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.web.WebCookieManager;

/**
 * Hands the signed-in user's login cookies to a page before it loads, so that the page sees the
 * same user as the SDK.
 */
public final class LoginStateSync {

    /** Told when the cookies are set: true when the user's cookies went in, false otherwise. */
    public interface Listener {
        void onStateSynced(boolean success);
    }

    private LoginStateSync() {
    }

    public static void sync(WebView webView, String url, Listener listener) {
        boolean synced = false;
        if (webView != null && AccountHelper.isLoggedIn()) {
            synced = WebCookieManager.setCookies(webView.getContext(), url,
                    AccountHelper.parseRemoteCookies(AccountHelper.getCookie()),
                    null, "/", null);
        }
        if (listener != null) {
            listener.onStateSynced(synced);
        }
    }
}
