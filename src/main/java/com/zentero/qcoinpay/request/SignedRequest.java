package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.LinkedHashMap;

/**
 * A pay screen request for its order: the order token, the time, the secure part (device and
 * reset values, AES with the order key) and the MD5 sign with the order key.
 */
abstract class SignedRequest {

    private final Activity activity;
    private final HttpRequest.ResultCallback callback;

    SignedRequest(Activity activity, HttpRequest.ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    HttpRequest.Task build(String url, LinkedHashMap<String, String> params, String token, String secKey) {
        params.put("token", token);
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        try {
            params.put("secure_url_paras", PayUtils.buildSecureString(activity, params, secKey));
        } catch (Exception e) {
            // sent without the secure part; the server decides
        }
        params.put("sign", PayUtils.signMd5(params, secKey));
        return new HttpRequest().build(activity, HttpRequest.HttpMethod.POST, url, params, null,
                callback, true, QcoinHttpRequest.CONNECT_TIMEOUT, QcoinHttpRequest.READ_TIMEOUT);
    }
}
