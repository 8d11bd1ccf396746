package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderRepository;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;
import com.qihoo.gamecenter.sdk.pay.view.PayContainer;
import com.qihoo.gamecenter.sdk.pay.view.PayFloater;
import com.qihoo.gamecenter.sdk.pay.view.PayTypeView;

/**
 * The pay screen (function codes 1025, 1035, 1036): the cashier on the host activity, or, for a
 * 360bi recharge (isRecharge) by a user with a bound card, the quick-pay float (PayFloater) that
 * pays with that card; the float's "other ways to pay" opens the cashier. The pay
 * intent from the game carries no access token; the signed-in account's is added here. The
 * cashier's result goes to the host once: when it reports the order paid (65293), when the user
 * closes it, or from its own dialogs.
 */
public class Pay implements LayerLauncher.LayerTask {

    private Activity activity;
    private Intent intent;
    private PayContainer container;
    private PayFloater floater;

    @Override
    public void run(ActivityHost host, Intent payIntent) {
        activity = (Activity) host;
        intent = payIntent;
        if (TextUtils.isEmpty(intent.getStringExtra("access_token"))) {
            intent.putExtra("access_token", AccountHelper.getAccessToken());
        }
        ((ActivityCallback) activity).setActivityControl(new PayControl(host));
    }

    /** The event listener of the cashier. */
    private final LimitSetListener cashierListener = new LimitSetListener() {
        @Override
        public void onEvent(int code, View view, Object... data) {
            if (code == 65293) {
                container.onCloseByUser();
                activity.finish();
            } else if (code == 65316) {
                container.showPwdPayDialog();
            }
        }
    };

    /** The quick-pay float's parent: "other ways to pay" (65286) opens the cashier with the order. */
    private final LimitSetListener floatListener = new LimitSetListener() {
        @Override
        public void onEvent(int code, View view, Object... data) {
            if (code == 65286) {
                floater = null;
                if (data.length > 0 && data[0] instanceof Intent) {
                    intent = (Intent) data[0];
                }
                showCashier();
            }
        }
    };

    private void showCashier() {
        PayTypeView typeView = new PayTypeView(activity, PayTypeLoader.load(activity, intent));
        container = new PayContainer(activity, intent, new Handler(), null, typeView);
        container.setOnBtnClickListener(cashierListener);
        activity.setContentView(container);
    }

    private class PayControl extends BaseActivityControl {

        PayControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // the cashier reads the user's bound cards as last loaded: they are loaded first
            PayOrderRepository.loadBoundCards(intent.getStringExtra("qihoo_user_id"),
                    intent.getStringExtra("access_token"), new PayOrderRepository.CardListCallback() {
                        @Override
                        public void onResult(int code, String msg, List<BankCardInfo> cards) {
                            if (activity.isFinishing()) {
                                return;
                            }
                            if (intent.getBooleanExtra("isRecharge", false) && cards != null && !cards.isEmpty()) {
                                floater = new PayFloater(activity, intent, new ArrayList<BankCardInfo>(cards), floatListener);
                            } else {
                                showCashier();
                            }
                        }
                    });
        }

        @Override
        public void onBackPressedControl() {
            if (floater != null) {
                floater.onBackPressed();
                return;
            }
            if (container != null) {
                container.onCloseByUser();
            } else {
                ((ActivityCallback) activity).execCallback(AppUtil.buildCallbackResult(-1));
            }
            activity.finish();
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            if (floater != null) {
                floater.onActivityResult(requestCode, resultCode, data);
            } else if (container != null) {
                container.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
