package com.zentero.qcoinpay.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a text key and IV (their UTF-8 bytes): encrypt gives the Base64 (no wrap) of the
 * cipher text. A failure is thrown unchecked.
 */
public class AesCipher {

    private final SecretKeySpec mKey;
    private final IvParameterSpec mIv;
    private final String mTransformation;

    /** keySize is the key length in bits; the key text is cut or zero-padded to it. */
    public AesCipher(String key, String iv, String transformation, int keySize) {
        try {
            byte[] keyBytes = new byte[keySize / 8];
            byte[] given = key.getBytes("UTF-8");
            System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
            byte[] ivBytes = new byte[16];
            byte[] givenIv = iv.getBytes("UTF-8");
            System.arraycopy(givenIv, 0, ivBytes, 0, Math.min(givenIv.length, ivBytes.length));
            mKey = new SecretKeySpec(keyBytes, "AES");
            mIv = new IvParameterSpec(ivBytes);
            mTransformation = transformation;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance(mTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
