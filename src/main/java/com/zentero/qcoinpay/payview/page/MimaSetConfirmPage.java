package com.zentero.qcoinpay.payview.page;

import android.app.Activity;

import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.listener.MimaSetConfirmListener;

/**
 * Takes the new mobile password a second time: the same six digits are submitted (with the
 * first entry, the "mobile_pwd" extra), a different entry shows the error and sends nothing.
 */
public class MimaSetConfirmPage extends PwdInputPage {

    private final MimaSetConfirmListener listener;

    public MimaSetConfirmPage(Activity activity, MimaSetConfirmListener listener) {
        super(activity);
        this.listener = listener;
        init();
    }

    @Override
    protected String tip() {
        return "请再次输入手机支付密码";
    }

    @Override
    protected void onPasswordComplete(String password) {
        String first = activity.getIntent().getStringExtra("mobile_pwd");
        if (!password.equals(first)) {
            showErrorLine(ErrorMessages.getMessage(ErrorMessageKey.error_set_pwd_pwddif));
            return;
        }
        hideKeyboard();
        showProgress();
        listener.clickSetMobilePwd(password, first);
    }

    @Override
    protected void onConfirm() {
        listener.handleExit();
    }
}
