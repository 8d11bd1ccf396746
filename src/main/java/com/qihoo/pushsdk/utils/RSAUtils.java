/*
 * Checks a Base64-encoded SHA1withRSA signature of a string against the public key built into the
 * class. verify parses the key through loadPublicKey on every call, and it returns false rather
 * than throwing on any failure.
 */
package com.qihoo.pushsdk.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtils {
    /** * 加密算法RSA */
    public static final String KEY_ALGORITHM = "RSA";

    /** * 签名算法 */
    public static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Base64 text of an X.509 SubjectPublicKeyInfo key, parsed by loadPublicKey through
     * X509EncodedKeySpec.
     */
    public static final String PUBLIC_KEY = "MHwwDQYJKoZIhvcNAQEBBQADawAwaAJhALY5IZE+VdRw2smsMi1o1cj6k1MbruJ0q/kPwme5L5oBeS9cs+gsJGI6EAmpfLtvWwajiZfLqlfGgYhWegZIC75thEsei2WYW9S9SO47TtMKohvYhoHFBtU8NfN5HIQ0AQIDAQAB";

    /** * 验证签名是否正确 * * @param data 原始数据 * @param sign 签名 */
    public static boolean verify(String data, String sign) {
        // Any exception, such as invalid Base64, a null argument or a key that failed to load,
        // leaves this false.
        boolean isPass = false;
        try {
            // 读取公钥
            PublicKey publicKey = loadPublicKey(PUBLIC_KEY);
            // Base64解码-待验签签名串
            byte[] signed = Base64Utils.decode(sign);
            // 验签
            Signature sigCheck = Signature.getInstance(SIGNATURE_ALGORITHM);
            sigCheck.initVerify(publicKey);
            // The data is hashed as bytes in the platform default charset, UTF-8 on Android, so
            // the signer must sign the same bytes.
            sigCheck.update(data.getBytes());
            isPass = sigCheck.verify(signed);
        } catch (Throwable e) {
        }
        return isPass;
    }

    private static PublicKey loadPublicKey(String publicKeyStr) {
        // Returns null on any failure; verify then fails in initVerify and returns false.
        PublicKey result = null;
        try {
            byte[] buffer = Base64Utils.decode(publicKeyStr);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(buffer);
            result = keyFactory.generatePublic(x509KeySpec);
        } catch (Throwable e) {
        }
        return result;
    }
}
