package com.fentenix.alpha.interfaces.network.protocol.response;

import com.fentenix.alpha.interfaces.network.framwork.Response;

import org.json.JSONObject;

/**
 * A request that got no answer: the message to show.
 */
public class ErrorRsp extends Response {

    @Override
    protected void read(JSONObject json) {
    }

    public String getErrorMsg() {
        return Msg;
    }
}
