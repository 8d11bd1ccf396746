/*
 * Runs as a layer task in the container activity. When the container's control is created, it
 * builds a scrolling column holding only the rules link. It then asks /coupon/list for the user's
 * coupons and inserts one row per coupon above that link when the answer returns. The list field
 * is shared by view building and the request callback, so the view must exist before the request
 * starts. Clicking a coupon row calls onCouponClick, which does nothing here; a subclass can
 * override it.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Function code 1031 (券): the user's coupons as the pay server lists them, each "N元券 满M元可用",
 * and a link to the coupon rules (1033). PayResultLayer makes the list a picker.
 */
public class PayChannelLayer implements LayerLauncher.LayerTask {

    /**
     * Set by run from the host and its intent; the click handlers and loadCoupons read them,
     * loadCoupons for the user's qid and token.
     */
    protected Activity activity;
    protected Intent intent;
    /**
     * The vertical column of rows; it is null until buildView runs, and loadCoupons' callback adds
     * to it.
     */
    private LinearLayout list;

    @Override
    public void run(ActivityHost host, Intent intent) {
        // The host must be both an Activity and an ActivityCallback, or these casts throw.
        this.activity = (Activity) host;
        this.intent = intent;
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                // setContentView comes first because buildView creates list, which loadCoupons'
                // callback writes into.
                activity.setContentView(buildView());
                loadCoupons();
            }
        });
    }

    private View buildView() {
        int padding = DimenUtil.dip2px(activity, 10);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        list.setBackgroundColor(0xFFF6F6F6);
        TextView rules = createRow("使用规则");
        rules.setTextColor(0xFF3399FF);
        rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rule = new Intent(intent);
                // The rules page opens in the same container with the current intent's extras plus
                // the rule function code, and no result is awaited.
                rule.putExtra("function_code", ProtocolConfigs.FUNC_CODE_COUPON_RULE);
                rule.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(rule);
            }
        });
        list.addView(rules);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        return scroll;
    }

    private TextView createRow(String text) {
        TextView row = new TextView(activity);
        int padding = DimenUtil.dip2px(activity, 10);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(0xFF333333);
        row.setTextSize(1, DimenUtil.scaleTextSize(activity, 14.7F));
        row.setText(text);
        return row;
    }

    private void loadCoupons() {
        // The intent's value is used when the extra is present; otherwise the logged-in account
        // supplies it.
        final String qid = intent.hasExtra("qihoo_user_id") ? intent.getStringExtra("qihoo_user_id") : AccountHelper.getQid();
        final String token = intent.hasExtra("access_token") ? intent.getStringExtra("access_token") : AccountHelper.getAccessToken();
        new AsyncCallbackRunner<JSONObject>(new AsyncCallbackRunner.DataCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject answer) {
                JSONArray coupons = answer == null ? null : answer.optJSONArray("data");
                // A single status row goes in at index 0, above the rules link: a nonzero code
                // shows the network error, and a zero code with no coupons shows the empty notice.
                if (coupons == null || coupons.length() == 0) {
                    list.addView(createRow(code != 0 ? "网络连接失败，请重试" : "暂无可用的券"), 0);
                    return;
                }
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = coupons.optJSONObject(i);
                    final CouponInfo coupon = new CouponInfo(c.optString("id"), c.optString("amount"), c.optString("limit"));
                    TextView row = createRow(toYuan(c.optLong("amount")) + "元券  满" + toYuan(c.optLong("limit")) + "元可用");
                    row.setBackgroundColor(-1);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCouponClick(coupon);
                        }
                    });
                    // Inserting at i keeps the server's order and pushes the rules link, which was
                    // added first, below every coupon row; two coupons give rows coupon0, coupon1,
                    // rules.
                    list.addView(row, i);
                }
            }
        }) {
            @Override
            protected JSONObject doRequest(String... params) throws Exception {
                Map<String, String> form = new HashMap<String, String>();
                form.put("qid", qid);
                form.put("access_token", token);
                return PayRequest.post("/coupon/list", form);
            }
        }.execute();
    }

    static String toYuan(long fen) {
        if (fen % 100 == 0) {
            return String.valueOf(fen / 100);
        }
        // Whole yuan print without decimals, so 1500 gives "15"; otherwise the point moves two
        // places and trailing zeros drop, so 1550 gives "15.5" and 1505 gives "15.05".
        return new BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    /** The wallet's list only shows the coupons. */
    protected void onCouponClick(CouponInfo coupon) {
    }
}
