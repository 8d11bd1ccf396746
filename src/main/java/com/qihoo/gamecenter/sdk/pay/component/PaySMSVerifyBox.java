/*
 * Lets the user request and type the SMS code of a card payment. The send button calls requestSms,
 * which builds a form from the VerifyDataGetter, the pay type and an access token. It starts the
 * 60-second countdown at once and posts the form to the SMS endpoint, and a failed answer stops
 * the countdown and enables sending again. Each text change is reported to the callback, and the
 * keyboard's done action reports a submit only when the code has exactly the set length.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.task.OrderResult;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

import java.util.HashMap;

/**
 * The SMS code box of a card payment: the server's tip, the code field and a send button that
 * waits 60 s between codes. Typing tells the listener 65287, the "done" key 65291 (submit).
 */
public class PaySMSVerifyBox extends LinearLayout {

    /** What the SMS request needs of the payment. */
    public interface VerifyDataGetter {
        String getOrderId();

        String getAmount();

        String getCardNo();

        String getPhone();
    }

    /**
     * Seconds between two sends; startTimer turns it into 60000 ms ticking every 1000 ms.
     */
    private static final int INTERVAL_SECONDS = 60;

    private final TextView tipView;
    private final EditText codeInput;
    private final Button sendButton;
    private VerifyDataGetter dataGetter;
    private LimitSetListener callback;
    /**
     * Holds the running countdown, or null. startTimer calls stopTimer first, so an old countdown
     * is cancelled before a new one starts.
     */
    private CountDownTimer timer;
    /**
     * May be null. Its access_token extra, when present, is used in place of the signed-in
     * account's token.
     */
    private Intent payIntent;
    private String payType;
    /**
     * A code counts as complete only at exactly this many characters: 6 unless setSMSVerifyLength
     * changes it.
     */
    private int codeLength = 6;

    public PaySMSVerifyBox(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        tipView = new TextView(activity);
        codeInput = new EditText(activity);
        codeInput.setHint("请输入短信校验码");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    // Reports 65287 with the field and its whole text on each change, including
                    // the clears done by prepare and reset.
                    callback.onEvent(65287, codeInput, s.toString());
                }
            }
        });
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Example: with codeLength 6, "12345" returns false and the keyboard handles done
                // itself. "123456" reports 65291 and consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE && isInputComplete() && callback != null) {
                    callback.onEvent(65291, v);
                    return true;
                }
                return false;
            }
        });
        sendButton = new Button(activity);
        sendButton.setText("获取校验码");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor takes an Activity and passes it to super, so getContext returns
                // that Activity and the cast holds.
                requestSms((Activity) getContext());
            }
        });
        LinearLayout row = new LinearLayout(activity);
        row.addView(codeInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(sendButton);
        addView(tipView);
        addView(row);
    }

    public void setScreenMode(int screenMode) {
        // In screen mode 65281 the box is at least half the screen's width; any other mode drops
        // the minimum to 0.
        setMinimumWidth(screenMode == 65281 ? getResources().getDisplayMetrics().widthPixels / 2 : 0);
    }

    public void setVerifyDataGetter(VerifyDataGetter getter) {
        dataGetter = getter;
    }

    public void setCallback(LimitSetListener callback) {
        this.callback = callback;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setParams(Intent payIntent) {
        this.payIntent = payIntent;
    }

    /** Sets the code field's text. */
    public void setVerify(String code) {
        codeInput.setText(code);
    }

    public void setVerifyTips(String tips) {
        tipView.setText(tips);
    }

    public String getTipText() {
        return tipView.getText().toString();
    }

    public void setSMSVerifyLength(int length) {
        codeLength = length;
    }

    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    public boolean isInputComplete() {
        // Only the length is checked here, not which characters were typed.
        return codeInput.getText().length() == codeLength;
    }

    public String getVerifyCode() {
        return codeInput.getText().toString();
    }

    /** Readies the box for a new code: the field empty and focused. */
    public void prepare() {
        codeInput.setText("");
        codeInput.requestFocus();
    }

    /** Back to the start: no code, no countdown, sending allowed. */
    public void reset() {
        // The timer is cancelled before the label is restored, so a pending tick cannot overwrite
        // it.
        stopTimer();
        codeInput.setText("");
        sendButton.setText("获取校验码");
        sendButton.setEnabled(true);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Asks the pay server to send a code for the payment; sending waits 60 s after it. */
    public void requestSms(final Activity activity) {
        // Without a data getter no request is sent and no countdown starts.
        if (dataGetter == null) {
            return;
        }
        final HashMap<String, String> form = new HashMap<String, String>();
        form.put("order_id", dataGetter.getOrderId());
        form.put("pay_amount", dataGetter.getAmount());
        form.put("card_no", dataGetter.getCardNo());
        form.put("mobile", dataGetter.getPhone());
        form.put("bank_code", payType);
        String token = payIntent == null ? null : payIntent.getStringExtra("access_token");
        // A token from the pay intent takes priority, and the account's token is used only when
        // the intent has none.
        form.put("access_token", token == null ? AccountHelper.getAccessToken() : token);
        // The countdown starts before the answer arrives. The button is disabled at once, so a
        // second tap cannot send again while the request runs.
        startTimer();
        new AsyncCallbackRunner<OrderResult>(new AsyncCallbackRunner.DataCallback<OrderResult>() {
            @Override
            public void onResult(int code, String msg, OrderResult result) {
                // Any failure undoes the countdown so the user can ask again right away: a
                // non-zero code, no result, or a result that is not a success.
                if (code != 0 || result == null || !result.isSuccess()) {
                    stopTimer();
                    sendButton.setText("获取校验码");
                    sendButton.setEnabled(true);
                    // With no result a fixed network message shows; otherwise the result's own
                    // message shows.
                    ToastUtil.show(activity, result == null ? "网络连接失败，请重试" : result.getMessage());
                }
            }
        }) {
            @Override
            protected OrderResult doRequest(String... params) throws Exception {
                // The form was filled before execute. Here it is only posted, and the JSON answer
                // is wrapped in an OrderResult.
                return new OrderResult(PayRequest.post("/order/sms", form));
            }
        }.execute();
    }

    private void startTimer() {
        // Any earlier countdown is cancelled first, so a single timer drives the button.
        stopTimer();
        sendButton.setEnabled(false);
        timer = new CountDownTimer(INTERVAL_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long left) {
                // left is in milliseconds, and integer division gives whole seconds; for example,
                // 59800 shows as 59.
                sendButton.setText("重新发送(" + left / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // When the 60 seconds run out, the button shows its first label again and sending
                // is allowed.
                sendButton.setText("获取校验码");
                sendButton.setEnabled(true);
            }
        };
        timer.start();
    }
}
