// Stand-in for the safepay secure-keyboard SDK (com.qihoo.safepay.keyboard), a vendor jar that no
// registry serves: the keyboard a KeyboardView types with.
package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

public class Keyboard {

    private final KeyboardInfo info;

    public Keyboard(Context context, KeyboardInfo info) {
        this.info = info;
    }

    public KeyboardInfo getInfo() {
        return info;
    }
}
