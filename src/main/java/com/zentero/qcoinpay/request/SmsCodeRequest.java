/*
 * Builds the signed request for an SMS code, naming the phone and the purpose.
 */
package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;

import java.util.LinkedHashMap;

/**
 * Asks for an SMS code to a phone, for the given purpose.
 */
public class SmsCodeRequest extends SignedRequest {

    public enum SmsCodeType {
        /**
         * The only constant; its name() is sent as sms_type, so renaming it changes the value
         * sent.
         */
        reset_qcoin_paypwd
    }

    public SmsCodeRequest(Activity activity, HttpRequest.ResultCallback callback) {
        super(activity, callback);
    }

    public HttpRequest.Task requestSmsCode(String phone, SmsCodeType type, String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", phone);
        params.put("sms_type", type.name());
        return build(ApiUrls.PAY_SMS_URL, params, token, secKey);
    }
}
