package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.CouponInfo;

/**
 * Function code 1032 (券选择页): the coupon list as a picker; the chosen coupon goes back to the
 * cashier as the activity's result (its request 108): coupon_id, coupon_amount, coupon_limit.
 */
public class PayResultLayer extends PayChannelLayer {

    @Override
    protected void onCouponClick(CouponInfo coupon) {
        Intent data = new Intent();
        data.putExtra("coupon_id", coupon.getId());
        data.putExtra("coupon_amount", coupon.getAmount());
        data.putExtra("coupon_limit", coupon.getLimit());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
