/*
 * Builds the signed request that sets the Q-coin pay password from both entries, each MD5-hashed,
 * plus the question number and answer.
 */
package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.MD5;
import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;

import java.util.LinkedHashMap;

/**
 * Sets the Q-coin pay password with a security question (its number, from 1) and answer.
 */
public class SetPwdRequest extends SignedRequest {

    /**
     * The order gives the numbers: PassWordPage sends position plus one, so the first question
     * goes as "1", and reordering changes which number each question is sent as.
     */
    public static final String[] QUESTIONS = {
            "您母亲的姓名是？", "您父亲的姓名是？", "您的出生地是？", "您小学的校名是？"};

    public SetPwdRequest(Activity activity, HttpRequest.ResultCallback callback) {
        super(activity, callback);
    }

    public HttpRequest.Task setPwd(String payPwd, String payPwdConfirm, String question,
            String answer, String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("paypass_md5", MD5.getMD5(payPwd));
        params.put("re_paypass_md5", MD5.getMD5(payPwdConfirm));
        // The question number and the answer are sent as given; only the passwords are hashed.
        params.put("reset_question", question);
        params.put("reset_answer", answer);
        return build(ApiUrls.SET_PAY_PWD_URL, params, token, secKey);
    }
}
