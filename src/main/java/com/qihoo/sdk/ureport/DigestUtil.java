/*
 * Turns text into the 32-character lower-case hex MD5 of its UTF-8 bytes, reading null as the
 * empty string.
 */
package com.qihoo.sdk.ureport;

import java.security.MessageDigest;

/**
 * MD5 (lower-case hex) of a text's UTF-8 bytes; null counts as "".
 */
final class DigestUtil {

    private DigestUtil() {
    }

    static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; the masks drop sign
                // extension, so byte -1 becomes "ff" rather than a negative digit.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest or charset lookup are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
