package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.json.models.ErrorModel;

/**
 * Tells the page that started a flow how it ended, by a broadcast on (package name + caller):
 * set_state 300 set / 400 reset / 500 set failed / 600 reset failed, bind_state 1700 bound /
 * 1500 cancelled, with the error extras of a failure.
 */
public final class ExitHelper {

    private ExitHelper() {
    }

    public static void exitWithResult(Context context, boolean isReset, String caller) {
        Intent intent = new Intent();
        intent.putExtra("set_state", isReset ? 400 : 300);
        PayUtils.sendActionBroadcast(context, intent, caller);
    }

    public static void exitWithError(Context context, ErrorModel model, boolean isReset, String caller) {
        Intent intent = new Intent();
        intent.putExtra("set_state", isReset ? 600 : 500);
        PayUtils.combineErrorIntent(intent, model);
        PayUtils.sendActionBroadcast(context, intent, caller);
    }

    public static void notifySuccess(Context context, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", 1700);
        PayUtils.sendActionBroadcast(context, intent, caller);
    }

    public static void notifyExit(Context context, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", 1500);
        PayUtils.sendActionBroadcast(context, intent, caller);
    }
}
