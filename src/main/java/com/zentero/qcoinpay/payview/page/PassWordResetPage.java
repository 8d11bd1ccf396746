/*
 * Builds a form showing the order and the bound phone, an SMS code field with a request button,
 * two new-password fields and a submit button. The request button and submit only call
 * PayViewCallback. The caller reports back through onSmsRequesting, onSmsRequestSuccess and
 * onSmsRequestFailed, which drive the button, and may also set the code length or fill in the
 * code. A valid submit keeps the new password in payPassword so that getPayToken can give its MD5
 * for the payment that follows.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.MD5;
import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * Resets the Q-coin pay password by an SMS code to the bound phone, then pays with the new one.
 */
public class PassWordResetPage {

    private final Activity activity;
    private final LinearLayout view;
    private final PayViewCallback callback;
    private final Button smsButton;
    private final EditText codeInput;
    private final EditText pwdInput;
    private final EditText confirmInput;
    private final TextView error;
    /**
     * Null until a submit passes validation; it is set just before clickResetPwd.
     */
    private String payPassword;

    public PassWordResetPage(Activity activity, final String userBindphone, String createOrderTime,
            String timeStamp, String merId, final PayViewCallback callback) {
        this.activity = activity;
        this.callback = callback;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFFFFFFF);
        TextView order = new TextView(activity);
        order.setText("订单 " + merId + "  " + createOrderTime);
        view.addView(order);
        TextView phone = new TextView(activity);
        phone.setText(userBindphone);
        view.addView(phone);
        codeInput = new EditText(activity);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint("请输入验证码");
        view.addView(codeInput);
        smsButton = new Button(activity);
        smsButton.setText("获取验证码");
        view.addView(smsButton);
        pwdInput = passwordField("请输入新的支付密码");
        confirmInput = passwordField("请再次输入新的支付密码");
        error = new TextView(activity);
        error.setTextColor(0xFFE53935);
        view.addView(error);
        Button submit = new Button(activity);
        submit.setText("重置并支付");
        view.addView(submit);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purpose string is fixed here, and the phone is the same one shown on the
                // page.
                callback.clickRequestSMSCode("MOBILE_QCOIN_RESET", userBindphone);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = PayUtils.checkPasswordError(pwdInput.getText().toString(),
                        confirmInput.getText().toString(), null, null);
                // Checked after the password check and overriding its message, so a missing code
                // is reported even when the passwords also fail.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    message = "请输入验证码";
                }
                if (message.length() > 0) {
                    error.setText(message);
                    return;
                }
                error.setText("");
                // Stored only after validation passes, so getPayToken stays null after a rejected
                // submit.
                payPassword = pwdInput.getText().toString();
                callback.clickResetPwd(payPassword, codeInput.getText().toString());
            }
        });
    }

    private EditText passwordField(String hint) {
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setHint(hint);
        view.addView(field);
        return field;
    }

    public View getView() {
        return view;
    }

    public void close() {
        callback.goBack(PassWordResetPage.class.getName(), 200);
    }

    public void onConfigurationChanged(Configuration config) {
        view.requestLayout();
    }

    public void onSmsRequesting() {
        // Disabled while the request runs, so the button cannot be tapped again until a result
        // arrives.
        smsButton.setEnabled(false);
    }

    public void onSmsRequestSuccess() {
        // Stays disabled after success; only onSmsRequestFailed enables it again.
        smsButton.setEnabled(false);
        smsButton.setText("验证码已发送");
    }

    public void onSmsRequestFailed() {
        smsButton.setEnabled(true);
    }

    public void setSmsCodeLength(int length) {
        // A length of 0 or less keeps the current filters; a positive one replaces them, e.g. 6
        // caps the code at six digits.
        if (length > 0) {
            codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
    }

    public void fillSmsCode(String code) {
        codeInput.setText(code);
    }

    /** Empties the password fields for another try. */
    public void restoreInput() {
        // The SMS code is kept, so a retry needs only the passwords typed again.
        pwdInput.setText("");
        confirmInput.setText("");
    }

    /** The token of the new pay password. */
    public String getPayToken() {
        // The hash is computed on each call from the stored password; the result is null before
        // any accepted submit.
        return payPassword == null ? null : MD5.getMD5(payPassword);
    }
}
