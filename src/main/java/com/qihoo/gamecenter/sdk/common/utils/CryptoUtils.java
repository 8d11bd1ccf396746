package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Base64;

/** The binary parts that servers send as text (the captcha image): Base64 with the given flags. */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text == null ? "" : text, flags);
    }
}
