/*
 * Builds the coupon-rules screen when the layer launcher runs this task. run installs an activity
 * control whose onCreateControl lays out a scrolling text view, then fetches the rules text from
 * the pay server into it. The page stays blank until the answer arrives, and there is no retry: a
 * failed request leaves a failure line where the rules would be.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Function code 1033 (券规则页): the coupon rules as the pay server gives them.
 */
public class PayTipLayer implements LayerLauncher.LayerTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        // The host is cast both to Activity and to ActivityCallback, so only a host that is both
        // can run this task.
        final Activity activity = (Activity) host;
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                final TextView rules = new TextView(activity);
                int padding = DimenUtil.dip2px(activity, 15);
                rules.setPadding(padding, padding, padding, padding);
                rules.setTextColor(0xFF333333);
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the size goes through the SDK's text
                // scaling first.
                rules.setTextSize(1, DimenUtil.scaleTextSize(activity, 14.7F));
                ScrollView scroll = new ScrollView(activity);
                scroll.setBackgroundColor(-1);
                scroll.addView(rules);
                activity.setContentView(scroll);
                // The request is sent with an empty parameter map, and its answer fills the same
                // final TextView.
                new AsyncCallbackRunner<JSONObject>(new AsyncCallbackRunner.DataCallback<JSONObject>() {
                    @Override
                    public void onResult(int code, String msg, JSONObject answer) {
                        // A null answer is read as a network failure. An answer without a "data"
                        // field shows an empty page, because optString returns "" for a missing
                        // key.
                        rules.setText(answer == null ? "网络连接失败，请重试" : answer.optString("data"));
                    }
                }) {
                    @Override
                    protected JSONObject doRequest(String... params) throws Exception {
                        return PayRequest.post("/coupon/rule", new HashMap<String, String>());
                    }
                }.execute();
            }
        });
    }
}
