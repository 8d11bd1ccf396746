package com.zentero.qcoinpay.callback;

import android.view.View;
import android.view.ViewGroup;

/**
 * What the pay screen's pages ask of the screen.
 */
public interface PayViewCallback {

    /** Opens the page that sets the Q-coin pay password. */
    void showNewWindow(String paytype, String userBindphone, View view);

    /** Opens the page that resets the pay password by SMS and pays. */
    void showNewWindow(String paytype, String userBindphone, String createOrderTime,
            String timeStamp, String merId, View view);

    void clickSetPwd(String payPwd, String payPwdConfirm, String question, String answer);

    void clickSetMobilePwd(String userBindphone, String loginAccount, String qid,
            boolean whetherFromWap);

    /** A sub page closes with this result code (200: back to the order). */
    void goBack(String pageName, int resultCode);

    void clickResetPwd(String passwordToReset, String captcha);

    void clickResetPwd(String loginAccount, String captcha, String newpwd);

    void clickRequestSMSCode(String paytype, String phoneToReceivePassword);

    void clickBuy(View view, String payType, String userBindphone, String payToken,
            String oderNum, boolean isPayAfterReset);

    void showExitPop();

    ViewGroup getRootViewGroup();
}
