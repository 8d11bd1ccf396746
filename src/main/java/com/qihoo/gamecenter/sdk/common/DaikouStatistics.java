package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;

import java.util.HashMap;

/**
 * The pay flows' order and payment statistics ("order_bank_start", "pay_card_end_fail", ...):
 * each step is one stats event, an end step with its outcome and, on failure, the reason.
 */
public final class DaikouStatistics {

    private DaikouStatistics() {
    }

    /**
     * @param enabled whether the step is counted
     * @param ended   the step is an end step (it has an outcome)
     * @param success the outcome of an end step
     * @param reason  why an end step failed, or null
     */
    public static void record(Context context, boolean enabled, String step, boolean ended,
            boolean success, String reason) {
        if (!enabled || context == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        if (ended) {
            params.put("result", success ? "succ" : "fail");
            if (reason != null) {
                params.put("reason", reason);
            }
        }
        StatUtils.onEvent(context, "360sdk_pay_" + step, params);
    }
}
