package com.zentero.qcoinpay.json.models;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The order record the server gave: every field by name, the pay types it allows, the bound
 * phone, and whether the user has a pay password (a security question) and a mobile password.
 */
public class OrderModel {

    public final Map<String, String> fields = new LinkedHashMap<String, String>();
    public String payTypes;
    public String bindPhone;

    public void put(String key, String value) {
        fields.put(key, value);
        if ("pay_types".equals(key)) {
            payTypes = value;
        } else if ("user_bindphone".equals(key)) {
            bindPhone = value;
        }
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void setSecurityQuestion(String question, String answer) {
        fields.put("security_question", question);
        fields.put("security_answer", answer);
        fields.put("has_pay_pwd", "Y");
    }

    public void setHasMobilePwd(String hasMobilePwd) {
        fields.put("has_mobile_pwd", hasMobilePwd);
    }
}
