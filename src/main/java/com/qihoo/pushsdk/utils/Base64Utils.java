/*
 * Decodes Base64 text with default flags; malformed input throws IllegalArgumentException.
 */
package com.qihoo.pushsdk.utils;

import android.util.Base64;

/**
 * des: Base64 解码
 */
public class Base64Utils {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
