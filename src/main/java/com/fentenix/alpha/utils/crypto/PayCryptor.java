/*
 * RSA in ECB mode with PKCS#1 padding, using a public key built from the given bytes after
 * ServerSetting.resolveKey. encrypt splits the plain bytes into blocks, encrypts each one and
 * Base64-encodes the joined cipher text without line breaks. decrypt Base64-decodes first and then
 * decrypts block by block. Every failure, from building the key to padding, is rethrown as
 * CryptoException naming the version.
 */
package com.fentenix.alpha.utils.crypto;

import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The pay hub's RSA (PKCS#1 blocks) with the hub's public key: requests are encrypted for the
 * hub, answers (encrypted with the hub's private key) are decrypted; both travel as Base64 text.
 * The version names the scheme the key belongs to.
 */
public class PayCryptor {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final int version;
    private final byte[] publicKey;

    public PayCryptor(int version, byte[] publicKey) {
        this.version = version;
        this.publicKey = publicKey;
    }

    public byte[] encrypt(byte[] plain) throws CryptoException {
        try {
            PublicKey key = key();
            // PKCS#1 padding takes 11 bytes of each block. A 2048-bit key (256 bytes) therefore
            // carries at most 245 plain bytes per block, so 600 bytes go out as 245, 245 and 110,
            // giving 768 cipher bytes.
            int block = modulusBytes(key) - 11;
            byte[] cipherText = run(Cipher.ENCRYPT_MODE, key, plain, block);
            return Base64.encode(cipherText, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CryptoException("encrypt failed (version " + version + ")", e);
        }
    }

    public byte[] decrypt(byte[] base64) throws CryptoException {
        try {
            PublicKey key = key();
            // Each cipher block is the full modulus length, so decryption steps by that many
            // bytes, 256 for a 2048-bit key.
            return run(Cipher.DECRYPT_MODE, key, Base64.decode(base64, Base64.DEFAULT), modulusBytes(key));
        } catch (Exception e) {
            throw new CryptoException("decrypt failed (version " + version + ")", e);
        }
    }

    private PublicKey key() throws Exception {
        return KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(ServerSetting.resolveKey(publicKey)));
    }

    private static int modulusBytes(PublicKey key) {
        // Rounds bits up to whole bytes: 2048 bits gives (2048 + 7) / 8 = 256.
        return (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] run(int mode, PublicKey key, byte[] input, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }
}
