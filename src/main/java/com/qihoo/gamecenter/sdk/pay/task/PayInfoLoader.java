/*
 * doRequest posts the qid, access token and page name to /pay/info. It throws an IOException
 * carrying errmsg unless the answer has errno 0 and a data object. PayInfo wraps that object: the
 * ad and discount-rule arrays are built once in its constructor, and the other values are read
 * from the JSON on each call. AdInfo and DiscountRule each wrap one array entry the same way.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the wallet's recharge info from the pay server (parameters: qid, access token, the page
 * asking): the server's time, the recharge activity (type, text, start and end), its discount
 * rules and the ads.
 */
public class PayInfoLoader extends AsyncCallbackRunner<PayInfoLoader.PayInfo> {

    public static class PayInfo {
        private final JSONObject data;
        private final AdInfo[] ads;
        private final DiscountRule[] rules;
        /**
         * This is the only value that can change after construction: it starts as the server's
         * app_ext, and setAppExt replaces it.
         */
        private String appExt;

        PayInfo(JSONObject data) {
            this.data = data;
            JSONArray adList = data.optJSONArray("ads");
            // A missing array gives a zero-length array, not null, so callers can loop over it
            // without a check.
            ads = new AdInfo[adList == null ? 0 : adList.length()];
            for (int i = 0; i < ads.length; i++) {
                // optJSONObject yields null for an entry that is not an object, and AdInfo then
                // reads from an empty object, so every one of its getters returns null.
                ads[i] = new AdInfo(adList.optJSONObject(i));
            }
            JSONArray ruleList = data.optJSONArray("discount_rules");
            rules = new DiscountRule[ruleList == null ? 0 : ruleList.length()];
            for (int i = 0; i < rules.length; i++) {
                // A non-object entry becomes a rule whose min, max and discount are all the empty
                // string.
                rules[i] = new DiscountRule(ruleList.optJSONObject(i));
            }
            appExt = data.optString("app_ext", null);
        }

        /**
         * A missing key gives null here, and optString turns a number into its text, so every
         * value comes back unparsed.
         */
        public String getServerTime() {
            return data.optString("server_time", null);
        }

        public String getStartTime() {
            return data.optString("start_time", null);
        }

        public String getEndTime() {
            return data.optString("end_time", null);
        }

        /** "1" while a recharge activity is announced. */
        public String getActivityType() {
            return data.optString("activity_type", null);
        }

        public String getActivityText() {
            return data.optString("activity_text", null);
        }

        public AdInfo[] getAds() {
            return ads;
        }

        public DiscountRule[] getDiscountRules() {
            return rules;
        }

        /** The activity's mark sent with a recharge order (app_ext_1). */
        public String getAppExt() {
            return appExt;
        }

        public void setAppExt(String appExt) {
            this.appExt = appExt;
        }
    }

    public static class AdInfo {
        private final JSONObject data;

        AdInfo(JSONObject data) {
            this.data = data == null ? new JSONObject() : data;
        }

        public String getImageUrl() {
            return data.optString("image_url", null);
        }

        public String getLink() {
            return data.optString("link", null);
        }

        public String getStartTime() {
            return data.optString("start_time", null);
        }

        public String getEndTime() {
            return data.optString("end_time", null);
        }
    }

    /** Coin counts from min to max (inclusive) are sold at discount percent of the price. */
    public static class DiscountRule {
        private final JSONObject data;

        DiscountRule(JSONObject data) {
            this.data = data == null ? new JSONObject() : data;
        }

        public String getMin() {
            // Unlike the PayInfo and AdInfo getters, a missing key here gives the empty string,
            // not null.
            return data.optString("min");
        }

        public String getMax() {
            return data.optString("max");
        }

        public String getDiscount() {
            return data.optString("discount");
        }
    }

    public PayInfoLoader(Context context, DataCallback callback) {
        super(callback);
    }

    @Override
    protected PayInfo doRequest(String... params) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        // All three parameters are required; fewer throw before any request is made.
        form.put("qid", params[0]);
        form.put("access_token", params[1]);
        form.put("page", params[2]);
        JSONObject answer = PayRequest.post("/pay/info", form);
        JSONObject data = answer.optJSONObject("data");
        // For example, {"errno":0} with no data still throws, and its message is the empty string
        // because errmsg is missing.
        if (answer.optInt("errno", -1) != 0 || data == null) {
            throw new java.io.IOException(answer.optString("errmsg"));
        }
        return new PayInfo(data);
    }
}
