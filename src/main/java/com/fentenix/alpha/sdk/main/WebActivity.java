/*
 * Pay page screen. onCreate closes the loading dialog left by the order, then loads PARAM_URL in a
 * WebView with JavaScript on. Any navigation whose address has a pay_result query parameter is
 * stopped, and its number goes to deliver; Back sends 2. deliver reports to SdkMainPayHub once per
 * activity, guarded by mDelivered, but finishes the activity on every call.
 */
package com.fentenix.alpha.sdk.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentenix.alpha.widget.dialog.LoadingDialog;

/**
 * Shows the order's pay page (extra PARAM_URL). When the page goes to an address carrying
 * pay_result (0 paid, 2 cancelled, 3-5 failed) that result goes to the pay hub; Back cancels (2).
 */
public class WebActivity extends Activity {

    private boolean mDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadingDialog.dismiss();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String result = Uri.parse(url).getQueryParameter("pay_result");
                if (result == null) {
                    // Addresses without pay_result are left to the WebView to load as usual.
                    return false;
                }
                try {
                    deliver(Integer.parseInt(result));
                } catch (NumberFormatException e) {
                    // A value that is not an integer, such as "ok", is reported as 3.
                    deliver(3);
                }
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("PARAM_URL"));
    }

    @Override
    public void onBackPressed() {
        deliver(2);
    }

    private void deliver(int type) {
        if (!mDelivered) {
            mDelivered = true;
            SdkMainPayHub.getInstance().onWebPayCallback(type);
        }
        finish();
    }
}
