/*
 * Builds the signed request that resets the Q-coin pay password. It sends the SMS code and the MD5
 * of the new password, not the password itself. Both methods post to the same URL; the account
 * variant puts login_account first.
 */
package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.MD5;
import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;

import java.util.LinkedHashMap;

/**
 * Resets the Q-coin pay password with the SMS code (to the bound phone, or for the account).
 */
public class ResetPwdRequest extends SignedRequest {

    public ResetPwdRequest(Activity activity, HttpRequest.ResultCallback callback) {
        super(activity, callback);
    }

    public HttpRequest.Task resetPwd(String captcha, String newPwd, String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("reset_smscode", captcha);
        // Hashed here, so callers pass the plain new password.
        params.put("reset_paypass_md5", MD5.getMD5(newPwd));
        return build(ApiUrls.RESET_PWD_URL, params, token, secKey);
    }

    public HttpRequest.Task resetPwdByAccount(String account, String captcha, String newPwd,
            String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // LinkedHashMap keeps insertion order, so the account goes ahead of the code and hash, and
        // build adds its own fields after them.
        params.put("login_account", account);
        params.put("reset_smscode", captcha);
        params.put("reset_paypass_md5", MD5.getMD5(newPwd));
        return build(ApiUrls.RESET_PWD_URL, params, token, secKey);
    }
}
