package com.fentenix.alpha.interfaces.bean.cashier;

import com.fentenix.alpha.interfaces.network.protocol.schemas.TransSchema;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the cashier knows of the current trade: the trade the last order opened, the account and
 * the pay types the last query gave.
 */
public final class CashierPricing {

    private static final CashierPricing INSTANCE = new CashierPricing();

    private TransSchema transSchema;
    private JSONObject accountSchema;
    private JSONArray payTypeSchema;

    private CashierPricing() {
    }

    public static CashierPricing getInstance() {
        return INSTANCE;
    }

    public void notifyTransSchema(TransSchema schema) {
        transSchema = schema;
    }

    public void notifyAccountSchema(JSONObject account) {
        accountSchema = account;
    }

    public void notifyPayTypeSchema(JSONArray payTypes) {
        payTypeSchema = payTypes;
    }

    /** The trade ticket of the current trade, or "" before any order. */
    public String getTT() {
        return transSchema == null || transSchema.TT == null ? "" : transSchema.TT;
    }
}
