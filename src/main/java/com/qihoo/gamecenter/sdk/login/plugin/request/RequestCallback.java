package com.qihoo.gamecenter.sdk.login.plugin.request;

import org.json.JSONObject;

/** Gets an account-server answer: 0 and its JSON, or -1, the reason and null. */
public interface RequestCallback {

    void onResult(int rtnCode, String errDesp, JSONObject data);
}
