package com.qihoo.gamecenter.sdk.common.account;

import android.app.Activity;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.qihoo.gamecenter.sdk.common.SdkContext;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;

import java.util.List;

/**
 * The phone numbers of the device's two SIM slots, as the phone-binding calls send them: with
 * the country code, no "+" (callers drop the first two characters, the "86"). An empty slot gives
 * null; without the game's activity or the permission to read them, the result is null.
 */
public final class SimInfoReader {

    private SimInfoReader() {
    }

    public static String[] readSimInfo() {
        Activity activity = SdkContext.activity;
        if (activity == null) {
            return null;
        }
        try {
            SubscriptionManager manager = (SubscriptionManager) activity
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscriptions = manager == null ? null
                    : manager.getActiveSubscriptionInfoList();
            String[] numbers = new String[2];
            for (int i = 0; subscriptions != null && i < subscriptions.size() && i < 2; i++) {
                String number = subscriptions.get(i).getNumber();
                numbers[i] = number != null && number.startsWith("+") ? number.substring(1) : number;
            }
            return numbers;
        } catch (SecurityException e) {
            SdkLog.warn("SimInfoReader", "no permission to read the SIM numbers");
            return null;
        }
    }
}
