package com.zentero.qcoinpay.listener;

/**
 * What a page asks of its screen.
 */
public interface MimaManListener {

    void modifyMobilePwd();

    void forgetMobilePwd();

    void gotoSetMobilePwd();

    void goBack();

    void handleExit();
}
