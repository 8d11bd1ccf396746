/*
 * Sends the user centre's two phone requests through BaseHttpRequest and turns each answer into
 * one ResultCallBack call. request builds the sender and adds the session cookies only when a
 * LoginInfo is given. listener reads the JSON answer and writes a renewed session back into that
 * same LoginInfo before onSucess runs, so the caller already sees the new values inside its
 * callback.
 */
package com.zentero.framework.login;

import android.content.Context;

import com.zentero.framework.http.BaseHttpRequest;
import com.zentero.framework.http.HttpDataListener;
import com.zentero.framework.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Map;

/**
 * The user centre's phone calls: send an SMS code to a number, bind the number to the signed-in
 * account with that code (the answer may renew the session, which is written back into the
 * LoginInfo).
 */
public class UserConnection {

    public static final String HOST = "https://uc.qcoin.example";

    public interface ResultCallBack {
        void onSucess();

        void onError(int errCode, String errMsg);
    }

    private final Context context;

    public UserConnection(Context context) {
        this.context = context;
    }

    public void sendSmsCode(String mobile, ResultCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // Sending a code needs no session, so no Cookie header is added and no LoginInfo is
        // renewed.
        request(null).execute(HOST + "/user/sendsms", params, listener(null, callBack));
    }

    public void bindPhone(String mobile, LoginInfo info, String code, ResultCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("qid", info.qid);
        params.put("mobile", mobile);
        params.put("sms_code", code);
        // The same info object both supplies the cookies for this request and receives any renewed
        // values from the answer.
        request(info).execute(HOST + "/user/bindphone", params, listener(info, callBack));
    }

    private BaseHttpRequest request(final LoginInfo info) {
        return new BaseHttpRequest(context) {
            @Override
            @SuppressWarnings("unchecked")
            protected void addHeaders(Map headers) {
                if (info != null) {
                    // Gives for example Q=abc;T=xyz, with no space after the semicolon.
                    headers.put("Cookie", "Q=" + info.qCookie + ";T=" + info.tCookie);
                }
            }

            @Override
            protected void addParams(RequestParams params) {
            }
        };
    }

    private static HttpDataListener listener(final LoginInfo info, final ResultCallBack callBack) {
        return new HttpDataListener() {
            @Override
            public void onSuccess(Header[] headers, Object response) {
                // A body that is not JSON arrives as text; it is reported as error -1 with an
                // empty message.
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
                if (json == null) {
                    callBack.onError(-1, "");
                    return;
                }
                // A missing errno also reads as -1, so only an explicit 0 counts as success.
                int errno = json.optInt("errno", -1);
                if (errno != 0) {
                    callBack.onError(errno, json.optString("errmsg", ""));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (info != null && data != null) {
                    // Each field falls back to its current value, so an answer whose data is
                    // {"q":"n"} changes only qCookie and keeps qid and tCookie.
                    info.qid = data.optString("qid", info.qid);
                    info.qCookie = data.optString("q", info.qCookie);
                    info.tCookie = data.optString("t", info.tCookie);
                }
                callBack.onSucess();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // The HTTP status, or 0, passes through unchanged as the error code.
                callBack.onError(statusCode, error);
            }
        };
    }
}
