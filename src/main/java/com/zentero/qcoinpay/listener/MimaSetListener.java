package com.zentero.qcoinpay.listener;

import android.view.ViewGroup;

/**
 * What a page asks of its screen.
 */
public interface MimaSetListener {

    void gotoConfirmMobilePwd(String phonePwd);

    ViewGroup getRootViewGroup();

    void goBack();

    void handleExit();
}
