package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/**
 * Keeps the bound-card security limit (fen) the user last set, in the pay prefs ("Pay_config").
 */
public final class CreditLimitPrefs {

    private CreditLimitPrefs() {
    }

    public static void saveCreditLimit(Context context, long limit) {
        PrefsUtil.putLong(context, "credit_limit", limit, "Pay_config");
    }
}
