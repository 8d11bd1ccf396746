package com.zentero.qcoinpay.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.zentero.framework.MD5;
import com.zentero.qcoinpay.config.PayConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Q-coin requests' signs: getSign is MD5 of the sorted parameter text; getDesSign encrypts
 * the secure parameters with DES (ECB, PKCS5) under the first 8 characters of MD5(qid), as
 * Base64.
 */
public final class SignUtil {

    private SignUtil() {
    }

    public static String getSign(String text) {
        return MD5.getMD5(text);
    }

    public static String getDesSign(String text) {
        try {
            String qid = TextUtils.isEmpty(PayConfig.qid) ? "" : PayConfig.qid;
            byte[] key = MD5.getMD5(qid).substring(0, 8).getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
