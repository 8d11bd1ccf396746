package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The script bridge of the web layer ("QhSDKWebView"): a WeChat WAP pay page calls finish() when
 * the pay has ended, and the layer closes.
 */
public class WechatWapPayJsHandler {

    public interface FinishCallback {
        void onFinish();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private FinishCallback finishCallback;

    public WechatWapPayJsHandler setFinishCallback(FinishCallback callback) {
        this.finishCallback = callback;
        return this;
    }

    @JavascriptInterface
    public void finish() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }
}
