package com.qihoo.sdk.ureport;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The report protocol. Each request has its own key, derived from "path|seconds" (the seconds go
 * along as jdata); the URL carries the parameters and a sign, MD5 of the sorted "name=value"
 * pairs joined by '&amp;' followed by the key; the server answers Base64 of AES/CBC/PKCS5 with the
 * key's first 16 characters as key and the next 16 as IV. Payloads are zlib-compressed.
 */
final class CryptoUtil {

    private CryptoUtil() {
    }

    /** The request key: MD5 hex of the text. */
    static String deriveKey(String text) {
        return DigestUtil.hash(text);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void addParam(List params, String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * The URL with the parameters (URL-encoded in charset, UTF-8 when null) and the sign under
     * signName ("sign" when null).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static String buildUrl(String url, List params, String charset, String signName, String key) {
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                return a.getName().compareTo(b.getName());
            }
        });
        String enc = charset == null ? "UTF-8" : charset;
        StringBuilder signText = new StringBuilder();
        StringBuilder query = new StringBuilder();
        try {
            for (NameValuePair pair : sorted) {
                String value = pair.getValue() == null ? "" : pair.getValue();
                if (signText.length() > 0) {
                    signText.append('&');
                    query.append('&');
                }
                signText.append(pair.getName()).append('=').append(value);
                query.append(URLEncoder.encode(pair.getName(), enc)).append('=')
                        .append(URLEncoder.encode(value, enc));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        query.append(query.length() > 0 ? "&" : "").append(signName == null ? "sign" : signName)
                .append('=').append(DigestUtil.hash(signText.toString() + key));
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    /** The answer decrypted with the request key; an answer that is not cipher text stays as it is. */
    static String decrypt(String body, String key) {
        if (body == null || key == null || key.length() < 32) {
            return body;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(key.substring(16, 32).getBytes("UTF-8")));
            return new String(cipher.doFinal(Base64Codec.decode(body.getBytes("UTF-8"), 0)), "UTF-8");
        } catch (Exception e) {
            return body;
        }
    }

    static byte[] compress(String text) {
        try {
            Deflater deflater = new Deflater();
            deflater.setInput(text.getBytes("UTF-8"));
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            return out.toByteArray();
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] decompress(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated data");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
