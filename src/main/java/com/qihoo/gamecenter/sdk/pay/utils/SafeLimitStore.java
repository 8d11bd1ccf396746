package com.qihoo.gamecenter.sdk.pay.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/**
 * Remembers, in the pay prefs, the pay type the user last paid with.
 */
public final class SafeLimitStore {

    private SafeLimitStore() {
    }

    public static void recordPayType(Context context, String payType) {
        PrefsUtil.putString(context, "last_pay_type", payType, "Pay_config");
    }
}
