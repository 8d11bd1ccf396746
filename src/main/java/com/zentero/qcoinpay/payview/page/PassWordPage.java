/*
 * Builds a plain vertical form and returns it as a view for the caller to show: two masked
 * password fields, a spinner over SetPwdRequest.QUESTIONS, an answer field, an error line and a
 * submit button. Submit checks the two passwords with PayUtils.checkPasswordError. If the check
 * returns a non-empty message, it is shown and nothing is sent. Otherwise the raw entries, the
 * question number and the answer go to callback.clickSetPwd.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.request.SetPwdRequest;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * Sets the Q-coin pay password: the password twice, a security question and its answer.
 */
public class PassWordPage {

    private final LinearLayout view;
    private final PayViewCallback callback;

    public PassWordPage(Activity activity, String userBindphone, final PayViewCallback callback) {
        this.callback = callback;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFFFFFFF);
        final EditText pwd = passwordField(activity, "请输入6-18位支付密码");
        final EditText confirm = passwordField(activity, "请再次输入支付密码");
        final Spinner question = new Spinner(activity);
        question.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                SetPwdRequest.QUESTIONS));
        view.addView(question);
        final EditText answer = new EditText(activity);
        answer.setHint("请输入答案");
        view.addView(answer);
        final TextView error = new TextView(activity);
        error.setTextColor(0xFFE53935);
        view.addView(error);
        Button submit = new Button(activity);
        submit.setText("确定");
        view.addView(submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = PayUtils.checkPasswordError(pwd.getText().toString(),
                        confirm.getText().toString(), null, null);
                // An empty message means the check passed; any text is an error to show instead of
                // submitting.
                if (message.length() > 0) {
                    error.setText(message);
                    return;
                }
                error.setText("");
                // Positions count from 0 but question numbers from 1: the third question, position
                // 2, is sent as "3". Hashing of the passwords is left to the request.
                callback.clickSetPwd(pwd.getText().toString(), confirm.getText().toString(),
                        String.valueOf(question.getSelectedItemPosition() + 1), answer.getText().toString());
            }
        });
    }

    private EditText passwordField(Activity activity, String hint) {
        EditText field = new EditText(activity);
        // The text class with the password variation masks the characters while still allowing
        // letters as well as digits.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setHint(hint);
        view.addView(field);
        return field;
    }

    public View getView() {
        return view;
    }

    /** Leaves the page for the order. */
    public void close() {
        callback.goBack(PassWordPage.class.getName(), 200);
    }
}
