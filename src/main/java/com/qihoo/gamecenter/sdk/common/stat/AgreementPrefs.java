package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * What the stat events carry beside their name: whether the user joined the user experience
 * programme (the agreement box of the login screens, off until ticked), and the parameters of
 * the pay events (the amount of the pay in progress, or the reason of a failure).
 */
public final class AgreementPrefs {

    private static final String FILE = "sdk_stat_prefs";
    private static final String KEY_ACCEPTED = "user_experience_accepted";
    private static final String KEY_PAY_AMOUNT = "pay_amount";

    private AgreementPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isAccepted(Context context) {
        return prefs(context).getBoolean(KEY_ACCEPTED, false);
    }

    public static void setAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean(KEY_ACCEPTED, accepted).apply();
    }

    /** Keeps the amount of the pay in progress, for the events that report its outcome. */
    public static void savePayAmount(Context context, Long amount) {
        prefs(context).edit().putLong(KEY_PAY_AMOUNT, amount == null ? 0L : amount).apply();
    }

    /** The parameters of a pay success event: the amount saved with savePayAmount. */
    public static Map<String, String> buildContextParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("amount", String.valueOf(prefs(context.getApplicationContext()).getLong(KEY_PAY_AMOUNT, 0L)));
        return params;
    }

    /** The parameters of a failure event: its reason. */
    public static Map<String, String> buildReasonParams(String reason) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reason", reason);
        return params;
    }
}
