package com.fentenix.alpha.interfaces.network.protocol.response;

import com.fentenix.alpha.interfaces.network.framwork.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to a result query: PayResult ("PAY_SUCCESS", "PAY_CANCEL", ...), the app's signed
 * answer on success, the message, and the account and pay types the cashier shows.
 */
public class QueryRsp extends Response {

    private String payResult;
    private String appRespSign;
    private String errMsg;
    private JSONObject accountInfo;
    private JSONArray payTypesSchemaList;

    @Override
    protected void read(JSONObject json) {
        payResult = json.optString("PayResult", "");
        appRespSign = json.optString("AppRespSign", "");
        errMsg = json.optString("ErrMsg", "");
        accountInfo = json.optJSONObject("AccountInfo");
        payTypesSchemaList = json.optJSONArray("PayTypes");
    }

    public String getPayResult() {
        return payResult;
    }

    public String getAppRespSign() {
        return appRespSign;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public JSONObject getAccountInfo() {
        return accountInfo;
    }

    public JSONArray getPayTypesSchemaList() {
        return payTypesSchemaList;
    }
}
