package com.zentero.qcoinpay.listener;

/**
 * What a page asks of its screen.
 */
public interface MimaSetResultListener {

    void goBack();

    void handleExit();
}
