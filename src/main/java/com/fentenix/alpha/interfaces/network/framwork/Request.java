package com.fentenix.alpha.interfaces.network.framwork;

import com.fentenix.alpha.SdkEnvironment;
import com.fentenix.alpha.utils.crypto.CryptoException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay hub request: its fields (fill) under the merchant's AgentId, as the JSON text that
 * HttpReqTask encrypts and sends.
 */
public abstract class Request {

    protected abstract void fill(JSONObject json) throws JSONException;

    public String execute() throws CryptoException {
        try {
            JSONObject json = new JSONObject();
            json.put("AgentId", SdkEnvironment.getInstance().getAgentId());
            fill(json);
            return json.toString();
        } catch (JSONException e) {
            throw new CryptoException("request not built", e);
        }
    }
}
