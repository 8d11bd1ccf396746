package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.pay.web.WebPayView;

/**
 * Function code 1034 (设置支付密码): with a page to load ("pay_url") the H5 pay page in WebPayView,
 * which ends with the activity's result; without one (QihooBiChargeHeader's request 1009) the
 * coin window's "set a pay password first" window.
 */
public class PayWebLayer extends BiWindowLayer {

    @Override
    public void run(ActivityHost host, final Intent intent) {
        if (!intent.hasExtra("pay_url")) {
            super.run(host, intent);
            return;
        }
        final Activity activity = (Activity) host;
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            private WebPayView webView;

            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                webView = new WebPayView(activity, intent);
                activity.setContentView(webView);
            }

            @Override
            public void onDestroyControl() {
                super.onDestroyControl();
                webView.onDestory();
            }
        });
    }
}
