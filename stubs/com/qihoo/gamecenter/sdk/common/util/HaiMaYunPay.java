// Stand-in for the cloud machine's pay bridge (com.qihoo.gamecenter.sdk.common.util.HaiMaYunPay):
// on a cloud machine the streaming host takes the pay over; that host is not here. Only the
// members the SDK calls: each logs the hand-over.
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.util.Log;

public final class HaiMaYunPay {

    private HaiMaYunPay() {
    }

    public static void prepare(Context context) {
        Log.i("HaiMaYunPay", "prepared for " + context);
    }

    public static void startPay(Context context) {
        Log.i("HaiMaYunPay", "pay handed to the cloud host");
    }

    public static void release() {
        Log.i("HaiMaYunPay", "released");
    }
}
