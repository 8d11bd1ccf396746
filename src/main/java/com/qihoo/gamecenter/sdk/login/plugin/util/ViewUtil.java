package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;

import java.net.URLEncoder;
import java.security.SecureRandom;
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

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /** A parameter of a signed request. */
    public static class NameValuePair {
        public final String name;
        public final String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    /** A fresh random number for one request, so that no two requests sign alike. */
    public static String createNonce() {
        return String.valueOf(Math.abs(RANDOM.nextLong()));
    }

    public static String getSdkVersion() {
        return SDKVersion.SDK_NEW_VERSION_NAME;
    }

    /** A fresh 8-character DES key for one request: the server encrypts its answer with it. */
    public static String getDesKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /**
     * The URL of a signed request: the base followed by the query parameters and the request
     * parameters (URL-encoded), the key ({@code m2}) and {@code sign}, the MD5 of the signed
     * parameters and the query parameters as "name=value" joined by '&' in name order, followed
     * by the key.
     */
    public static String buildSignedUrl(String base, List<NameValuePair> query, List<NameValuePair> params,
            List<NameValuePair> signed, String key) {
        StringBuilder url = new StringBuilder(base);
        Map<String, String> signedValues = new TreeMap<String, String>();
        for (NameValuePair pair : query) {
            appendParam(url, pair);
            signedValues.put(pair.name, pair.value);
        }
        for (NameValuePair pair : params) {
            appendParam(url, pair);
        }
        for (NameValuePair pair : signed) {
            signedValues.put(pair.name, pair.value);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signedValues.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        appendParam(url, new NameValuePair("m2", key));
        appendParam(url, new NameValuePair("sign", FileNameUtils.toFileName(text + key)));
        return url.toString();
    }

    private static void appendParam(StringBuilder url, NameValuePair pair) {
        char last = url.charAt(url.length() - 1);
        if (last != '?' && last != '&') {
            url.append('&');
        }
        try {
            url.append(URLEncoder.encode(pair.name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.value == null ? "" : pair.value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's answer, Base64 of the DES (ECB, PKCS5) encrypted text, decrypted; null if it is not. */
    public static String decrypt(String encoded, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
            return new String(cipher.doFinal(Base64.decode(encoded.trim(), Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
