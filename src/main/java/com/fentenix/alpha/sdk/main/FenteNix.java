package com.fentenix.alpha.sdk.main;

import android.app.Activity;

import com.fentenix.alpha.SdkEnvironment;
import com.fentenix.alpha.interfaces.callback.IPayResultCallback;

/**
 * The pay hub's entry for the plugin host: init names the merchant, startPay places the order of
 * the given pay type and hands the outcome to the callback (0 paid with the app's signed answer,
 * 2 cancelled, 3 failed with the message).
 */
public final class FenteNix {

    private FenteNix() {
    }

    public static void init(Activity activity, String agentId, String appKey) {
        SdkEnvironment.getInstance().init(activity);
        SdkEnvironment.getInstance().setAgent(agentId, appKey);
    }

    public static void startPay(Activity activity, String params, int payType,
            IPayResultCallback callback) {
        SdkMainPayHub.getInstance().onPreCallPayHub(activity, String.valueOf(payType), params, callback);
    }
}
