/*
 * Fills the coin window with one of three screens, chosen by the intent's function code. The
 * constructor only stores the activity and the intent; init has to be called afterwards to build
 * anything. Only the recharge header is kept in a field, so activity results can reach it and
 * nothing else.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoLoader;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;

/**
 * The window of the coin screens (BiWindowLayer): for function code 1029 the coin recharge
 * (QihooBiChargeHeader), for 1034 the "set a pay password first" window (QihooSetPayPwdWindow),
 * else the wallet (QihooWalletContent) once the recharge info is loaded, with its coin balance.
 */
public class QihooBiWindow extends FrameLayout {

    private final Activity activity;
    private final Intent intent;
    private QihooBiChargeHeader chargeHeader;

    public QihooBiWindow(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setBackgroundColor(0xFFF6F6F6);
    }

    /** Builds the content; runs once the window is laid out. */
    public void init() {
        // A missing code defaults to 1030, which goes to the wallet branch, as does any code other
        // than 1029 and 1034.
        int functionCode = intent.getIntExtra("function_code", 1030);
        if (functionCode == 1029) {
            chargeHeader = new QihooBiChargeHeader(activity, intent);
            addView(chargeHeader);
            chargeHeader.loadRechargeInfo();
        } else if (functionCode == 1034) {
            final QihooSetPayPwdWindow pwdWindow = new QihooSetPayPwdWindow(activity, intent);
            addView(pwdWindow, new LayoutParams(-1, -1));
            // The password window's init is posted to the UI queue, so it runs after the view has
            // been added rather than inside this call.
            pwdWindow.post(new Runnable() {
                @Override
                public void run() {
                    pwdWindow.init();
                }
            });
        } else {
            // The wallet is created only when the loader answers, so the window stays empty until
            // then. The loader gets the account's qid, its access token and "2".
            new PayInfoLoader(activity, new AsyncCallbackRunner.DataCallback() {
                @Override
                public void onResult(int code, String msg, Object data) {
                    QihooWalletContent wallet = new QihooWalletContent(activity, (PayInfoLoader.PayInfo) data);
                    wallet.setPayType("360bi");
                    addView(wallet);
                    wallet.queryBalance(true);
                }
            }).execute(AccountHelper.getQid(), AccountHelper.getAccessToken(), "2");
        }
    }

    /**
     * Back ends the coin flow: the host callback gets result -1 first, then the activity closes.
     */
    public void onBackPressed() {
        ((ActivityCallback) activity).execCallback(AppUtil.buildCallbackResult(-1));
        activity.finish();
    }

    /**
     * Results are forwarded only under code 1029. For every other code chargeHeader stays null and
     * results are dropped.
     */
    public void setOnresult(int requestCode, int resultCode, Intent data) {
        if (chargeHeader != null) {
            chargeHeader.setOnresult(requestCode, resultCode, data);
        }
    }
}
