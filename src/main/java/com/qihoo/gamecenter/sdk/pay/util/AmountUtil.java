package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Amount rules of the pay views.
 */
public final class AmountUtil {

    private AmountUtil() {
    }

    /**
     * True when the order is paid together with 360bi or a coupon: such orders go through the
     * mixed channels (ZFB_M2ID, WX_M2ID).
     */
    public static boolean isM2id(Intent payIntent) {
        return payIntent.getBooleanExtra("use_qihoobi", false)
                || !TextUtils.isEmpty(payIntent.getStringExtra("coupon_id"));
    }
}
