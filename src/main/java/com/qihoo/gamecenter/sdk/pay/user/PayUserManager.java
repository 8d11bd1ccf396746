package com.qihoo.gamecenter.sdk.pay.user;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderRepository;
import com.qihoo.gamecenter.sdk.pay.task.UserQueryTask;

/**
 * The pay user's state: a query asks the pay server again, and a change (a card unbound) marks the
 * kept card list for reloading.
 */
public final class PayUserManager {

    private PayUserManager() {
    }

    public static void queryUser(Context context, String userId, String accessToken, String action,
            AsyncCallbackRunner.DataCallback callback) {
        new UserQueryTask(callback).execute(userId, accessToken, action);
    }

    public static void setNeedRefresh(boolean refresh) {
        PayOrderRepository.setCardListDirty(refresh);
    }
}
