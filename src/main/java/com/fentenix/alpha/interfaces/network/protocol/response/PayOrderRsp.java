/*
 * Reads the answer to an order. Response.decodeJson sets Code and Msg and then calls read, which
 * requires a Header object with an integer RetCode. Without them read throws, and decodeJson gives
 * null for the whole answer. Every other field is optional: missing text fields stay null, Hidden
 * defaults to false, and ClientCfg and TransSchema stay null when absent.
 */
package com.fentenix.alpha.interfaces.network.protocol.response;

import com.fentenix.alpha.interfaces.network.framwork.Response;
import com.fentenix.alpha.interfaces.network.protocol.schemas.TransSchema;

import org.json.JSONObject;

/**
 * The answer to an order: its header (RetCode, ErrMsg), the order and trade, how it is paid
 * (Invoke "WEB" or "": a page at PayParam) and the client configuration version.
 */
public class PayOrderRsp extends Response {

    public static class Header {
        public int RetCode;
        public String ErrMsg;
    }

    public static class ClientCfg {
        public String cfgversion;
    }

    private Header mHeader;
    public ClientCfg clientCfg;
    public TransSchema transSchema;
    public String ID;
    public String PayParam;
    public boolean isHidden;
    public String Channel;
    public String Invoke;
    public String TT;
    public String OT;

    public Header getmHeader() {
        return mHeader;
    }

    @Override
    protected void read(JSONObject json) throws Exception {
        JSONObject header = json.getJSONObject("Header");
        mHeader = new Header();
        // getInt also accepts a numeric string such as "0", but throws for text that is no number.
        mHeader.RetCode = header.getInt("RetCode");
        mHeader.ErrMsg = header.optString("ErrMsg", "");
        JSONObject cfg = json.optJSONObject("ClientCfg");
        if (cfg != null) {
            clientCfg = new ClientCfg();
            clientCfg.cfgversion = cfg.optString("cfgversion", "");
        }
        transSchema = TransSchema.decode(json.optJSONObject("TransSchema"));
        // The null fallback keeps a missing field apart from an empty one: "ID":"" gives "", while
        // no ID gives null.
        ID = json.optString("ID", null);
        PayParam = json.optString("PayParam", null);
        isHidden = json.optBoolean("Hidden", false);
        Channel = json.optString("Channel", null);
        Invoke = json.optString("Invoke", null);
        TT = json.optString("TT", null);
        OT = json.optString("OT", null);
    }
}
