package com.qihoo.gamecenter.sdk.common.net;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the signed URLs of the account server's calls, which name their call in the
 * {@code method} parameter.
 */
public final class UrlBuilder {

    private static final String ACCOUNT_API = "http://openapi.service.example/api";

    private UrlBuilder() {
    }

    /**
     * Gives the account server's URL with the parameters, in key order, and {@code sig}: the
     * lower-case hex MD5 of the "key=value" pairs joined by '&' (unencoded, key order) followed
     * by the request key.
     */
    public static String build(Map<String, String> params, String key) {
        Uri.Builder url = Uri.parse(ACCOUNT_API).buildUpon();
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
            if (signed.length() > 0) {
                signed.append('&');
            }
            signed.append(param.getKey()).append('=').append(param.getValue());
        }
        signed.append(key);
        return url.appendQueryParameter("sig", md5(signed.toString())).build().toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
