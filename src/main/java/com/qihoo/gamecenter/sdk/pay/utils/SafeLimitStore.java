package com.qihoo.gamecenter.sdk.pay.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/**
 * Remembers, in the pay prefs, the pay type the user last paid with.
 */
public final class SafeLimitStore {

    private SafeLimitStore() {
    }

    /** Remembers the amount (fen) last paid. */
    public static void saveAmount(Context context, String amount) {
        PrefsUtil.putString(context, "last_pay_amount", amount, "Pay_config");
    }

    public static void recordPayType(Context context, String payType) {
        PrefsUtil.putString(context, "last_pay_type", payType, "Pay_config");
    }
}
