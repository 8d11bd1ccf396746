package com.qihoo.gamecenter.sdk.pay.finish;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.task.PayResponse;

/**
 * The end of a paid order: the server's tip for the order, when it gave one, is shown.
 */
public final class PayFinishHandler {

    private PayFinishHandler() {
    }

    public static void handle(PayResponse.PayResponseDetail detail, Activity activity, Intent payIntent) {
        if (detail != null && !TextUtils.isEmpty(detail.getTip())) {
            ToastUtil.show(activity, detail.getTip());
        }
    }
}
