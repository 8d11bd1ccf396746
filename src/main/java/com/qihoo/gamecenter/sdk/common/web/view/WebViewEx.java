package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.common.web.WebCookieManager;

/**
 * The WebView of the SDK's pages. Until a screen sets its own clients, the delegates below serve
 * it, so links open in the view itself rather than in the browser.
 */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
        setWebViewClient(new WebClientDelegate());
        setWebChromeClient(new ChromeClientDelegate());
    }

    /**
     * The standard page client, which screens hand the page events they do not handle to. A link
     * loads in the same view, with the cookies set so far.
     */
    public static class WebClientDelegate extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebCookieManager.loadUrl(view, url);
            return true;
        }
    }

    /** The standard chrome client (progress, title, JavaScript dialogs), for the same use. */
    public static class ChromeClientDelegate extends WebChromeClient {
    }
}
