/*
 * Asks the user for a mobile number and an SMS code, and hands each action to
 * BindMobileSmsListener. The constructor saves the numbers and then calls init; initViews fills in
 * the views that buildLayout created and attaches the click handlers. The screen then calls
 * onRequestStart, and afterwards either onRequestSuccess or onRequestError, around each code
 * request. The send button stays disabled from the start of a request until the 60-second
 * countdown ends or the request fails. release stops the timer and the dialog when the page goes
 * away.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.TitleBarPage;
import com.zentero.qcoinpay.listener.BindMobileSmsListener;

/**
 * Binds or verifies a mobile number by SMS code: the number (a known one shown masked), the
 * button that sends the code (then counts down a minute), the code field and the submit button.
 */
public class BindMobileSmsPage extends TitleBarPage {

    /**
     * 60000 ms is 60 seconds before the send button can be used again.
     */
    private static final long RESEND_MS = 60000L;

    private final BindMobileSmsListener listener;
    private final String mobile;
    /**
     * When set, it is shown in place of the real number and locks the field; the real number is
     * still the one sent.
     */
    private final String maskedMobile;
    private TextView labelText;
    private TextView smsLabelText;
    private EditText mobileInput;
    private Button sendButton;
    private EditText codeInput;
    private Button submitButton;
    private CountDownTimer countDown;

    public BindMobileSmsPage(Activity activity, BindMobileSmsListener listener, String mobile,
            String maskedMobile) {
        super(activity);
        this.listener = listener;
        this.mobile = mobile;
        this.maskedMobile = maskedMobile;
        init();
    }

    @Override
    public void buildLayout(RelativeLayout contentLayout, Configuration config) {
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        labelText = new TextView(activity);
        body.addView(labelText);
        mobileInput = new EditText(activity);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mobileInput.setHint("请输入手机号");
        body.addView(mobileInput);
        smsLabelText = new TextView(activity);
        smsLabelText.setVisibility(View.GONE);
        body.addView(smsLabelText);
        LinearLayout codeRow = new LinearLayout(activity);
        codeInput = new EditText(activity);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint("请输入验证码");
        // Width 0 with weight 1 makes the code field fill the row beside the wrap-content send
        // button (-2 is WRAP_CONTENT).
        codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, -2, 1));
        sendButton = new Button(activity);
        sendButton.setText("获取验证码");
        codeRow.addView(sendButton);
        body.addView(codeRow);
        submitButton = new Button(activity);
        submitButton.setText("提交");
        body.addView(submitButton);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: full width, with the height of its content.
        contentLayout.addView(body, new RelativeLayout.LayoutParams(-1, -2));
    }

    /** Fills in the texts and the number, and joins the buttons to the screen. */
    public void initViews() {
        // The label text comes from the launching intent's "bind_mobile_label" extra.
        labelText.setText(activity.getIntent().getStringExtra("bind_mobile_label"));
        // A masked number takes priority and locks the field. Otherwise a known number is filled
        // in but can be edited. With neither, the field is left empty.
        if (!TextUtils.isEmpty(maskedMobile)) {
            mobileInput.setText(maskedMobile);
            mobileInput.setEnabled(false);
        } else if (!TextUtils.isEmpty(mobile)) {
            mobileInput.setText(mobile);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a masked number, the stored real number is sent, not the masked text;
                // otherwise the trimmed typed number is sent. Nothing is sent when it is empty.
                String number = TextUtils.isEmpty(maskedMobile)
                        ? mobileInput.getText().toString().trim() : mobile;
                if (!TextUtils.isEmpty(number)) {
                    listener.clickRequestSMSCode(number);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickVerifySMSCode(codeInput.getText().toString().trim());
            }
        });
    }

    public void setCaptchaLength(int length) {
        // Example: 6 gives the hint "请输入6位验证码"; 0 or a negative length gives the generic hint.
        codeInput.setHint(length > 0 ? "请输入" + length + "位验证码" : "请输入验证码");
    }

    /** At most this many digits in the code field (no limit when not above 0). */
    public void setInputMaxLength(int length) {
        // An empty filter array removes any earlier limit.
        codeInput.setFilters(length > 0 ? new InputFilter[]{new InputFilter.LengthFilter(length)}
                : new InputFilter[0]);
    }

    public void onRequestStart() {
        // Disabled while the request is in flight, so the code cannot be requested twice at once.
        sendButton.setEnabled(false);
    }

    /** The code is on its way: the SMS label with the number, and a minute before resending. */
    public void onRequestSuccess() {
        String smsLabel = activity.getIntent().getStringExtra("bind_mobile_sms_label");
        // Shows the masked number when there is one, otherwise the number as typed.
        String number = TextUtils.isEmpty(maskedMobile) ? mobileInput.getText().toString() : maskedMobile;
        // A missing "bind_mobile_sms_label" extra leaves just the number.
        smsLabelText.setText((smsLabel == null ? "" : smsLabel) + number);
        smsLabelText.setVisibility(View.VISIBLE);
        // Any earlier countdown is cancelled first, so only one timer updates the button text.
        stopCountDown();
        countDown = new CountDownTimer(RESEND_MS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time in whole seconds; for example, 59400 ms left shows "59秒".
                sendButton.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                sendButton.setText("获取验证码");
                // The send button is enabled again only here or in onRequestError.
                sendButton.setEnabled(true);
            }
        }.start();
    }

    public void onRequestError() {
        // A failed request allows a retry at once, with no countdown.
        sendButton.setEnabled(true);
    }

    public void fillSmsCode(String code) {
        codeInput.setText(code);
        // Puts the cursor after the filled-in code; a null code throws at code.length().
        codeInput.setSelection(code.length());
    }

    private void stopCountDown() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    /**
     * Cancels the countdown, so no tick updates the button after the page is gone.
     */
    public void release() {
        stopCountDown();
        dismissDialog();
    }

    /**
     * Intentionally empty: the page keeps its current layout and values when the configuration
     * changes.
     */
    @Override
    public void onConfigChanged(Configuration config) {
    }

    @Override
    protected void onConfirm() {
        // Confirming the exit dialog passes the exit on to the screen through handleExit.
        listener.handleExit();
    }
}
