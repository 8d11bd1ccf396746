package com.zentero.qcoinpay.listener;

/**
 * What a page asks of its screen.
 */
public interface BindMobileSmsListener {

    void clickRequestSMSCode(String mobile);

    void clickVerifySMSCode(String code);

    void goBack();

    void handleExit();
}
