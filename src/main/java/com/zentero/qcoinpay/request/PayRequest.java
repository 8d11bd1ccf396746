package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;

import java.util.LinkedHashMap;

/**
 * Pays the order with Q-coins, authorised by the pay password's token.
 */
public class PayRequest extends SignedRequest {

    public PayRequest(Activity activity, HttpRequest.ResultCallback callback) {
        super(activity, callback);
    }

    public HttpRequest.Task pay(String payToken, String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("pay_token", payToken);
        return build(ApiUrls.PAY_URL, params, token, secKey);
    }

    /** Pays right after the pay password was reset by SMS. */
    public HttpRequest.Task payAfterReset(String payToken, String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("pay_token", payToken);
        return build(ApiUrls.PAY_AFTER_RESET_URL, params, token, secKey);
    }
}
