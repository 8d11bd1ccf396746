package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the signed-in account a user name on the account server (errno 0, or 519 when it is
 * already that name); the answer's data is the account as it is now.
 */
public class SetUserNameRequest {

    /** The answer of a set-name request. */
    public static class Result {
        private final JSONObject data;

        Result(JSONObject data) {
            this.data = data;
        }

        /** The account with its new name; what the answer leaves out stays as signed in. */
        public LoginInfo getLoginInfo() {
            LoginInfo current = LoginInfo.getCurrent();
            if (data == null) {
                return current;
            }
            return new LoginInfo(data.optString("qid", current.qid), data.optString("username", current.userName),
                    data.optString("access_token", current.accessToken), current.cookie);
        }
    }

    private final Activity activity;
    private String name;
    private Result result = new Result(null);

    public SetUserNameRequest(Activity activity, Intent intent) {
        this.activity = activity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Result getResult() {
        return result;
    }

    public void send(final RequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.setUserName");
        params.put("access_token", AccountHelper.getAccessToken());
        params.put("qid", AccountHelper.getQid());
        params.put("username", name);
        RequestSender.send(activity, params, new RequestCallback() {
            @Override
            public void onResult(int rtnCode, String errDesp, JSONObject data) {
                result = new Result(data == null ? null : data.optJSONObject("data"));
                callback.onResult(rtnCode, errDesp, data);
            }
        });
    }
}
