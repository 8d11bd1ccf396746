package com.zentero.qcoinpay;

import com.zentero.framework.http.HttpDataListener;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reads the Q-coin server's answer {"errno", "errmsg", "alert", "data"}: errno 0 hands "data" (or
 * the whole answer when it has none) to onSuccessed, any other errno goes to onFailed with the
 * errno, the alert style and the message; no answer goes to onNetWorkError.
 */
public abstract class QcoinBaseResponseHandler implements HttpDataListener {

    public abstract void onSuccessed(JSONObject data);

    public abstract void onNetWorkError(int statusCode, String error);

    public abstract void onFailed(String errno, String alert, String errmsg);

    @Override
    public void onSuccess(Header[] headers, Object response) {
        JSONObject json;
        try {
            json = response instanceof JSONObject ? (JSONObject) response
                    : new JSONObject(String.valueOf(response));
        } catch (Exception e) {
            onNetWorkError(0, ErrorMessages.getMessage(ErrorMessageKey.net_ex));
            return;
        }
        String errno = json.optString("errno", "");
        if ("0".equals(errno)) {
            JSONObject data = json.optJSONObject("data");
            onSuccessed(data != null ? data : json);
        } else {
            onFailed(errno, json.optString("alert", ""), json.optString("errmsg", ""));
        }
    }

    @Override
    public void onFailure(int statusCode, String error) {
        onNetWorkError(statusCode, error);
    }
}
