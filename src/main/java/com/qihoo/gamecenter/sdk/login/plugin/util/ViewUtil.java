package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkContext;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Opens the SDK screen that the intent's function_code names in ContainerActivity. The
     * callback cannot travel in the Intent, so it waits in CallbackRegistry under the id put in
     * as callback_id, and the screen's result reaches it from there.
     */
    public static void launch(Context context, Intent intent, IDispatcherCallback callback) {
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.putExtra("callback_id", CallbackRegistry.register(callback));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** One request parameter. */
    public static class NameValuePair {
        public final String name;
        public final String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random hex string sent once with a content-server request. */
    public static String generateNonce() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    public static String getSdkVersion() {
        return String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE);
    }

    /**
     * The secret that the content server shares with the game: its private key (meta-data
     * QHOPENSDK_PRIVATEKEY), empty when the game gives none.
     */
    public static String getDesKey() {
        String key = SdkContext.activity == null ? null : DimenUtil.getRequestKey(SdkContext.activity);
        return key == null ? "" : key;
    }

    /**
     * The content server's request URL: the plain parameters in the clear, the encrypted ones as
     * {@code m} (their query string, DES-encrypted with the key, Base64), and {@code sign}: the
     * lower-case hex MD5 of the plain and signed parameters as "name=value" pairs in name order
     * joined by '&', followed by the key.
     */
    public static String buildSignedUrl(String base, List<NameValuePair> plain, List<NameValuePair> signed,
            List<NameValuePair> encrypted, String key) {
        Uri.Builder url = Uri.parse(base).buildUpon();
        Map<String, String> toSign = new TreeMap<String, String>();
        for (NameValuePair pair : plain) {
            url.appendQueryParameter(pair.name, pair.value);
            toSign.put(pair.name, pair.value);
        }
        for (NameValuePair pair : signed) {
            toSign.put(pair.name, pair.value);
        }
        Uri.Builder query = new Uri.Builder();
        for (NameValuePair pair : encrypted) {
            query.appendQueryParameter(pair.name, pair.value);
        }
        String encoded = query.build().getEncodedQuery();
        url.appendQueryParameter("m", des(Cipher.ENCRYPT_MODE, key,
                (encoded == null ? "" : encoded).getBytes(StandardCharsets.UTF_8)));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : toSign.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(pair.getKey()).append('=').append(pair.getValue());
        }
        text.append(key);
        return url.appendQueryParameter("sign", hex(digest(text.toString()))).build().toString();
    }

    /** The content server's answer (Base64 of the DES-encrypted text) decrypted, or null. */
    public static String decrypt(String answer, String key) {
        try {
            byte[] plain = Base64.decode(answer.trim(), Base64.DEFAULT);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(plain), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** DES/ECB/PKCS5Padding under the first 8 bytes of the key's MD5. */
    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest(key), 8), "DES"));
        return cipher;
    }

    private static String des(int mode, String key, byte[] data) {
        try {
            return Base64.encodeToString(cipher(mode, key).doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
