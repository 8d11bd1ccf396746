package com.qihoo.gamecenter.sdk.common.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * The cookies that SDK pages load with (the signed-in account's cookies), and loading, clearing
 * and destroying those pages' WebViews.
 */
public class WebCookieManager {

    private static final String TAG = "WebCookieManager";

    /** The "name=value" parts of the cookies last set, which isCookieSynced looks for. */
    private static String[] pendingCookies;

    /**
     * Sets each cookie for url, with the expires, path and domain given (each left out when
     * empty). Returns false when there is no cookie to set.
     */
    public static boolean setCookies(Context context, String url, String[] cookies, String expires,
            String path, String domain) {
        if (cookies == null || cookies.length == 0 || TextUtils.isEmpty(url)) {
            return false;
        }
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        String[] pairs = new String[cookies.length];
        for (int i = 0; i < cookies.length; i++) {
            String cookie = cookies[i];
            int end = cookie.indexOf(';');
            pairs[i] = (end < 0 ? cookie : cookie.substring(0, end)).trim();
            StringBuilder value = new StringBuilder(pairs[i]);
            if (!TextUtils.isEmpty(expires)) {
                value.append("; expires=").append(expires);
            }
            if (!TextUtils.isEmpty(path)) {
                value.append("; path=").append(path);
            }
            if (!TextUtils.isEmpty(domain)) {
                value.append("; domain=").append(domain);
            }
            manager.setCookie(url, value.toString());
        }
        pendingCookies = pairs;
        flush(context);
        return true;
    }

    /** Whether the cookies last set are now sent with url. */
    public static boolean isCookieSynced(String url) {
        String[] pairs = pendingCookies;
        if (pairs == null) {
            return true;
        }
        String sent = CookieManager.getInstance().getCookie(url);
        if (sent == null) {
            return false;
        }
        String all = "; " + sent + ";";
        for (String pair : pairs) {
            if (!TextUtils.isEmpty(pair) && !all.contains("; " + pair + ";")) {
                return false;
            }
        }
        return true;
    }

    /** Loads url in webView once the cookies set so far are written out. */
    public static void loadUrl(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        flush(webView.getContext());
        Log.d(TAG, "loadUrl " + url);
        webView.loadUrl(url);
    }

    public static void clearAllCookies(Context context) {
        CookieManager manager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            manager.removeAllCookies(null);
        } else {
            manager.removeAllCookie();
        }
        pendingCookies = null;
        flush(context);
    }

    /** Drops the page cache, the history and the form data that webView keeps. */
    public static void clearWebData(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }

    /** Takes webView off its parent, stops it and frees it. */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    private static void flush(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }
}
