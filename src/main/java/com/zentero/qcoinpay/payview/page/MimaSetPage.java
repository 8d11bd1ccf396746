/*
 * Takes the first entry of the new six-digit password and passes it straight to the listener once
 * complete. Confirm leaves the flow.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;

import com.zentero.qcoinpay.listener.MimaSetListener;

/**
 * Takes the new mobile password; six digits go on to the confirmation page.
 */
public class MimaSetPage extends PwdInputPage {

    private final MimaSetListener listener;

    public MimaSetPage(Activity activity, MimaSetListener listener) {
        super(activity);
        this.listener = listener;
        init();
    }

    @Override
    protected String tip() {
        return "请设置6位数字手机支付密码";
    }

    @Override
    protected void onPasswordComplete(String password) {
        listener.gotoConfirmMobilePwd(password);
    }

    @Override
    public void showKeyboard() {
        // The field is re-enabled first, since setInputEnabled(false) may have left it unable to
        // take typing.
        input.setEnabled(true);
        super.showKeyboard();
    }

    @Override
    protected void onConfirm() {
        listener.handleExit();
    }
}
