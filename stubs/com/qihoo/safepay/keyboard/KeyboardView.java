// Stand-in for the safepay secure-keyboard SDK (com.qihoo.safepay.keyboard), a vendor jar that no
// registry serves: a plain number field in place of the secure keyboard, with the hint its callers
// show ("请输入手机支付密码") so it can be found and typed into. It reports each change of
// length, and completion when the password has its length; the rules a password keeps are its
// callers'.
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class KeyboardView extends EditText {

    public interface OnKeyboardLegalActionListener {
        void onCompleted();

        void onChanged(int length);

        void onError(int code);
    }

    private Keyboard keyboard;
    private OnKeyboardLegalActionListener listener;

    public KeyboardView(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setHint("请输入手机支付密码");
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInput(s.toString());
            }
        });
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
    }

    public void setOnKeyboardLegalActionListener(OnKeyboardLegalActionListener listener) {
        this.listener = listener;
    }

    /** The password typed so far. */
    protected String getPassword() {
        return getText().toString();
    }

    private void onInput(String text) {
        if (listener == null) {
            return;
        }
        listener.onChanged(text.length());
        int length = keyboard == null ? 6 : keyboard.getInfo().getLength();
        if (text.length() != length) {
            return;
        }
        listener.onCompleted();
    }
}
