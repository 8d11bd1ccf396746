package com.zentero.qcoinpay.listener;

import android.view.ViewGroup;

/**
 * What a page asks of its screen.
 */
public interface MimaSetConfirmListener {

    void clickSetMobilePwd(String rePhonePwd, String phonePwdOrigi);

    ViewGroup getRootViewGroup();

    void goBack();

    void handleExit();
}
