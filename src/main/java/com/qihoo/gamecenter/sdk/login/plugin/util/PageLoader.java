/*
 * Sets the stored account cookie for the URL in the WebView's cookie store, then on a new thread
 * sends a HEAD request to the URL as ServerSetting.resolve gives it, without following redirects.
 * Whether the status was 3xx is posted to the callback on the main thread, and a failed request
 * counts as not redirected.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.net.ServerSetting;
import com.qihoo.gamecenter.sdk.common.web.WebCookieManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Prepares a page for a WebView: sets the signed-in account's cookies for its URL, then asks the
 * server, off the main thread, whether the URL redirects, and reports on the main thread.
 */
public final class PageLoader {

    /**
     * isRedirected is true only for a status from 300 to 399.
     */
    public interface PageLoadCallback {
        void onLoaded(boolean isRedirected);
    }

    private PageLoader() {
    }

    public static void load(WebView webView, final String url, final PageLoadCallback callback) {
        String cookie = AccountHelper.getCookie();
        if (cookie != null) {
            WebCookieManager.setCookies(webView.getContext(), url, AccountHelper.parseRemoteCookies(cookie), null, null, null);
        }
        // Bound to the main looper, so the callback runs on the UI thread whichever thread calls
        // load.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean redirected = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.resolve(url)).openConnection();
                    // Keeps the 3xx status visible; if redirects were followed, the final page's
                    // status (say 200) would come back.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("HEAD");
                    int code = connection.getResponseCode();
                    // For example, 302 gives true, while 200 or 404 gives false.
                    redirected = code >= 300 && code < 400;
                    connection.disconnect();
                } catch (Exception e) {
                    // A bad URL or a network error is logged here, and redirected stays false.
                    Logger.debug("PageLoader", url, " ", e);
                }
                final boolean result = redirected;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Called once per load, and callback must not be null.
                        callback.onLoaded(result);
                    }
                });
            }
        }).start();
    }
}
