/*
 * Both number fields are built once in the constructor and read through getValue. validate checks
 * them in order, card number first, so a caller can focus the returned view and show its message
 * before reading the values. The callback is reached only through the password field's done
 * action, and only when one is set.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

/**
 * The number and password of a phone top-up card (mobile true) or a game card. The "done" key of
 * the password tells the listener 65291 (pay).
 */
public class PayCardInfoInputor extends LinearLayout {

    /**
     * getValue picks the number field only for CARD_NO; any other value, CARD_PASSWORD included,
     * gives the password field.
     */
    public static final int CARD_NO = 1;
    public static final int CARD_PASSWORD = 2;

    private final EditText cardNo;
    private final EditText password;
    private LimitSetListener callback;
    private int screenMode;

    public PayCardInfoInputor(Activity activity, boolean mobile) {
        super(activity);
        setOrientation(VERTICAL);
        cardNo = new EditText(activity);
        cardNo.setHint(mobile ? "请输入充值卡卡号" : "请输入游戏卡卡号");
        cardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        password = new EditText(activity);
        password.setHint(mobile ? "请输入充值卡密码" : "请输入游戏卡密码");
        // Both fields take the number keyboard.
        password.setInputType(InputType.TYPE_CLASS_NUMBER);
        password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action is consumed only when a callback got the event. Otherwise false lets
                // the default done handling of the TextView run.
                if (actionId == EditorInfo.IME_ACTION_DONE && callback != null) {
                    // The view passed along is the password field.
                    callback.onEvent(65291, v);
                    return true;
                }
                return false;
            }
        });
        addView(cardNo);
        addView(password);
    }

    public void setCallback(LimitSetListener callback) {
        this.callback = callback;
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
    }

    public String getValue(int field) {
        // The text is returned as typed, untrimmed, while validate trims.
        return (field == CARD_NO ? cardNo : password).getText().toString();
    }

    /** The first empty field with what to tell the user, or null when both are filled. */
    public Pair<View, String> validate() {
        // Trimming makes a spaces-only entry count as empty: "  " in the number field yields the
        // number field with "请输入卡号".
        if (TextUtils.isEmpty(cardNo.getText().toString().trim())) {
            return new Pair<View, String>(cardNo, "请输入卡号");
        }
        if (TextUtils.isEmpty(password.getText().toString().trim())) {
            return new Pair<View, String>(password, "请输入卡密码");
        }
        // Null means both fields hold non-blank text.
        return null;
    }
}
