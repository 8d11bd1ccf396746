// Stand-in for the safepay secure-keyboard SDK (com.qihoo.safepay.keyboard), a vendor jar that no
// registry serves: the password field that trades the typed password for a pay token.
package com.qihoo.safepay.keyboard;

import android.content.Context;

public class TokenKeyboardView extends KeyboardView {

    public TokenKeyboardView(Context context) {
        super(context);
    }
}
