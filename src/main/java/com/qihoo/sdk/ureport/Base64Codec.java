package com.qihoo.sdk.ureport;

import android.util.Base64;

/**
 * Base64 for the report: the flags are android.util.Base64's (0 default, 2 no wrap).
 */
final class Base64Codec {

    private Base64Codec() {
    }

    static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
