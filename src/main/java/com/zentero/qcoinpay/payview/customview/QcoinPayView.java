/*
 * Builds every child view once in the constructor; setState then only shows or hides them, so no
 * listeners are lost on a state change. The three click listeners send user actions to
 * PayViewCallback, and they read the order last given to updateOrder. refresh and hidePopup open
 * and close the soft keyboard and keep the keyboardShown flag in step. The flag only records this
 * view's own calls, not a keyboard the user closes by hand.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.MD5;
import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.json.models.OrderModel;

/**
 * Pays the order with Q-coins: the order line, then by state either the pay password and the
 * pay button (0, 1) or the button that sets a pay password first (4); "forgot" resets the
 * password by SMS.
 */
public class QcoinPayView extends LinearLayout {

    private final Activity activity;
    private final PayViewCallback callback;
    private final TextView orderText;
    private final EditText pwdInput;
    private final Button payButton;
    private final Button setPwdButton;
    private final TextView forgetText;
    private OrderModel order;
    /**
     * True after refresh opens the keyboard, false after hidePopup.
     */
    private boolean keyboardShown;

    public QcoinPayView(Activity activity, PayViewCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        setOrientation(VERTICAL);
        orderText = new TextView(activity);
        addView(orderText);
        pwdInput = new EditText(activity);
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput.setHint("请输入支付密码");
        addView(pwdInput);
        payButton = new Button(activity);
        payButton.setText("确认支付");
        addView(payButton);
        setPwdButton = new Button(activity);
        setPwdButton.setText("设置支付密码");
        addView(setPwdButton);
        forgetText = new TextView(activity);
        forgetText.setText("忘记支付密码？");
        addView(forgetText);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdInput.getText().toString();
                // An empty password, or no order yet, means the click does nothing and no request
                // is sent.
                if (pwd.length() == 0 || order == null) {
                    return;
                }
                v.setEnabled(false);
                // The password is sent as its MD5 hash, never as plain text, and false marks this
                // as a normal payment, not a payment after a reset.
                callback.clickBuy(v, "MOBILE_QCOIN", order.bindPhone, MD5.getMD5(pwd),
                        order.get("order_id"), false);
                // The button is disabled only while clickBuy runs on the UI thread, which blocks a
                // second click during that call.
                v.setEnabled(true);
            }
        });
        setPwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disabled button is passed on with the call, so the screen that opens the
                // set-password page has the view it may enable again.
                v.setEnabled(false);
                callback.showNewWindow("MOBILE_QCOIN", order.bindPhone, v);
            }
        });
        forgetText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                // The reset page also gets the order's create_time, ts and mer_id, so it can pay
                // once the reset is done.
                callback.showNewWindow("MOBILE_QCOIN_RESET", order.bindPhone, order.get("create_time"),
                        order.get("ts"), order.get("mer_id"), v);
            }
        });
    }

    public void updateOrder(OrderModel order) {
        this.order = order;
        // Example: product "Gem" with amount "10" shows "Gem  10Q币"; a missing field prints as
        // "null".
        orderText.setText(order.get("product_name") + "  " + order.get("amount") + "Q币");
    }

    /** 0 or 1: pay with the password; 4: a pay password must be set first. */
    public void setState(int state) {
        // Only 4 hides the payment controls; any other value, such as 0, 1 or 2, shows the
        // password field, the pay button and the forgot link.
        boolean canPay = state != 4;
        pwdInput.setVisibility(canPay ? VISIBLE : GONE);
        payButton.setVisibility(canPay ? VISIBLE : GONE);
        forgetText.setVisibility(canPay ? VISIBLE : GONE);
        setPwdButton.setVisibility(canPay ? GONE : VISIBLE);
        // Clears the password on every state change, so no typed password stays in the field.
        pwdInput.setText("");
    }

    public void setPayEnabled(boolean enabled) {
        payButton.setEnabled(enabled);
        pwdInput.setEnabled(enabled);
    }

    /** After the delay the password field takes the focus and the keyboard comes up. */
    public void refresh(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the field is hidden (state 4) or disabled by setPayEnabled(false),
                // so the keyboard does not open over a field that cannot be used.
                if (pwdInput.getVisibility() == VISIBLE && pwdInput.isEnabled()) {
                    pwdInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(pwdInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                    // The flag is set even when no InputMethodManager is available.
                    keyboardShown = true;
                }
            }
        }, delay);
    }

    public void relayout() {
        requestLayout();
    }

    /** Whether the keyboard this view brought up is showing. */
    public boolean isPopupShown() {
        return keyboardShown;
    }

    public void hidePopup() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(pwdInput.getWindowToken(), 0);
        }
        // Cleared even when no InputMethodManager was found.
        keyboardShown = false;
    }
}
