/*
 * Builds a page with a tip, the secure TokenKeyboardView and a red error line, and reacts to the
 * keyboard's events. When the keyboard reports a complete entry, the page clears the error, drops
 * the soft keyboard and hands the keyboard view to MimaConfirmAct.getToken. A keyboard-reported
 * error only shows a message. The keyboardShowing flag follows the last showKeyboard or
 * hideKeyboard call. Cancel empties the entry and brings the keyboard back, while Confirm leaves
 * through the listener.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.qcoinpay.TitleBarPage;
import com.zentero.qcoinpay.listener.MimaSetListener;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * Takes the current mobile password on the secure keyboard; once complete, the screen trades it
 * for the token that lets the password be changed.
 */
public class MimaConfirmPage extends TitleBarPage {

    private final MimaSetListener listener;
    private final MimaConfirmAct confirmAct;
    private TokenKeyboardView panel;
    private TextView errorText;
    private boolean keyboardShowing;

    public MimaConfirmPage(Activity activity, MimaSetListener listener, MimaConfirmAct confirmAct) {
        super(activity);
        this.listener = listener;
        this.confirmAct = confirmAct;
        init();
    }

    @Override
    public void buildLayout(RelativeLayout contentLayout, Configuration config) {
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tip = new TextView(activity);
        tip.setText("请输入当前手机支付密码");
        body.addView(tip);
        panel = new TokenKeyboardView(activity);
        // The keyboard is fixed at 270 dp wide, converted to pixels for the device, and is as tall
        // as its content (-2 is WRAP_CONTENT).
        body.addView(panel, new LinearLayout.LayoutParams(PayUtils.dpToPx(activity, 270), -2));
        errorText = new TextView(activity);
        errorText.setTextColor(0xFFE53935);
        body.addView(errorText);
        contentLayout.addView(body, new RelativeLayout.LayoutParams(-1, -2));
        panel.setOnKeyboardLegalActionListener(new KeyboardView.OnKeyboardLegalActionListener() {
            @Override
            public void onCompleted() {
                // The old error is cleared first so a message from an earlier try does not stay
                // beside a new, complete entry.
                errorText.setText("");
                hideKeyboard();
                // The panel itself is passed to getToken; no text is read from it here.
                confirmAct.getToken(panel);
            }

            @Override
            public void onChanged(int length) {
            }

            @Override
            public void onError(int code) {
                // Code 200 selects the repeated-digits message and every other code the
                // consecutive-digits message; the entry is not cleared here.
                errorText.setText(code == 200 ? "密码不能为重复数字" : "密码不能为连续数字");
            }
        });
    }

    /** Empties the password; with show true the keyboard comes up. */
    public void resetInput(boolean show) {
        panel.setText("");
        if (show) {
            showKeyboard();
        }
    }

    public void showKeyboard() {
        panel.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(panel, InputMethodManager.SHOW_IMPLICIT);
        }
        // Set even when no InputMethodManager is found, so the flag records the request, not
        // whether the keyboard actually appeared.
        keyboardShowing = true;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(panel.getWindowToken(), 0);
        }
        keyboardShowing = false;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    @Override
    protected void onCancel() {
        // Cancel starts the entry over: the panel is emptied and the keyboard requested again.
        resetInput(true);
    }

    @Override
    protected void onConfirm() {
        listener.handleExit();
    }

    @Override
    public void onConfigChanged(Configuration config) {
    }

    public void release() {
        // The keyboard is hidden first, which also leaves the flag false for a page that is going
        // away.
        hideKeyboard();
        dismissDialog();
    }
}
