/*
 * Decodes Base64 text with Android's Base64 in DEFAULT mode.
 */
package com.fentenix.alpha.utils;

import android.util.Base64;

/**
 * Base64 text to bytes.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
