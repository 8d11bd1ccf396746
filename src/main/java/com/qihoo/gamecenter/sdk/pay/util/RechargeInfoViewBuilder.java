/*
 * Builds a scrollable text page from the pay type alone: its tips, a line break, then its highest
 * amount turned from fen into whole yuan.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.PayType;

/**
 * The "充值说明" page of a pay type: its tip and its amount range.
 */
public final class RechargeInfoViewBuilder {

    private RechargeInfoViewBuilder() {
    }

    public static ScrollView build(Activity activity, Intent payIntent, PayType payType) {
        ScrollView scroll = new ScrollView(activity);
        TextView text = new TextView(activity);
        int pad = DimenUtil.dip2px(activity, 12);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(0xFF333333);
        // Dividing by 100 turns fen into yuan: BANK_QUICKPAY's 5000000 reads 单笔最高50000元.
        text.setText(payType.getTips() + "\n单笔最高" + payType.getMaxAmount() / 100 + "元");
        scroll.addView(text);
        return scroll;
    }
}
