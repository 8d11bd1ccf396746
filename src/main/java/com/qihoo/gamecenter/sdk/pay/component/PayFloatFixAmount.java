package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

/**
 * The float's fixed amount: what the order costs and, when a coupon applies, what it takes off.
 */
public class PayFloatFixAmount extends LinearLayout {

    private final TextView amountText;
    private final TextView couponText;
    private String couponAmount;
    private String couponLimit;
    private LimitSetListener listener;

    public PayFloatFixAmount(Context context) {
        super(context);
        amountText = new TextView(context);
        couponText = new TextView(context);
        addView(amountText);
        addView(couponText);
    }

    /** 65281 lays the two texts side by side, else one over the other. */
    public void setStyle(int style) {
        setOrientation(style == 65281 ? HORIZONTAL : VERTICAL);
    }

    public void setEventListener(LimitSetListener listener) {
        this.listener = listener;
    }

    public void setCouponAmount(String amount, String limit) {
        couponAmount = amount;
        couponLimit = limit;
    }

    /** The amount in fen; the coupon shows when allowed and the amount reaches its limit. */
    public void setAmount(long amount, boolean couponAllowed) {
        amountText.setText("支付金额：" + amount / 100.0 + "元");
        boolean applies = couponAllowed && !TextUtils.isEmpty(couponAmount)
                && amount >= (TextUtils.isEmpty(couponLimit) ? 0 : Long.parseLong(couponLimit));
        couponText.setVisibility(applies ? VISIBLE : GONE);
        if (applies) {
            couponText.setText("  代金券-" + Long.parseLong(couponAmount) / 100.0 + "元");
        }
    }
}
