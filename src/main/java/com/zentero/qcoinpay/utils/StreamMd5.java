/*
 * Hashes a whole stream with MessageDigest in 4 KB chunks and turns the 16-byte digest into 32
 * lower-case hex characters. The stream is read to its end and is not closed here, so the caller
 * still owns it.
 */
package com.zentero.qcoinpay.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of everything a stream gives, as lower-case hex.
 */
public final class StreamMd5 {

    private StreamMd5() {
    }

    public static String computeMd5(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            digest.update(buffer, 0, n);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte gives two digits, zero-padded: byte 0x0a gives "0a", and byte -1 gives
            // "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
