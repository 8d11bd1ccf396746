// Stand-in for the safepay secure-keyboard SDK (com.qihoo.safepay.keyboard), a vendor jar that no
// registry serves: the keyboard's settings, here the password length.
package com.qihoo.safepay.keyboard.bean;

import android.content.Context;

public class KeyboardInfo {

    private KeyboardInfo() {
    }

    /** The standard six-digit password keyboard for the layout mode (1 or 2). */
    public static KeyboardInfo newStandardInstance(Context context, int mode) {
        return new KeyboardInfo();
    }

    public int getLength() {
        return 6;
    }
}
