package com.qihoo.gamecenter.sdk.pay.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bank card as the pay server describes it: a bound card (bind id, bank, tail number, reserved
 * phone, limits) or a card being bound (its number, the fields the bank needs, an error).
 */
public class BankCardInfo {

    private String bindId;
    private String bankCode;
    private String bankId;
    private String bankName;
    private String cardId;
    private String cardNo;
    private String cardTail;
    private String cardType;
    private String cardTypeName;
    private String phone;
    private String payType;
    private String errorMsg;
    private String[] requiredFields;
    private long singleLimit;
    private long monthlyLimit;

    public BankCardInfo() {
    }

    /** Reads the card from the server's JSON. */
    public static BankCardInfo fromJson(JSONObject json) {
        BankCardInfo card = new BankCardInfo();
        card.bindId = json.optString("bind_id", null);
        card.bankCode = json.optString("bank_code", null);
        card.bankId = json.optString("bank_id", null);
        card.bankName = json.optString("bank_name", null);
        card.cardId = json.optString("card_id", null);
        card.cardNo = json.optString("card_no", null);
        card.cardTail = json.optString("card_tail", null);
        card.cardType = json.optString("card_type", null);
        card.cardTypeName = json.optString("card_type_name", null);
        card.phone = json.optString("mobile", null);
        card.payType = json.optString("pay_type", null);
        card.errorMsg = json.isNull("error_msg") ? null : json.optString("error_msg", null);
        card.singleLimit = json.optLong("single_limit");
        card.monthlyLimit = json.optLong("monthly_limit");
        JSONArray fields = json.optJSONArray("required_fields");
        if (fields != null) {
            card.requiredFields = new String[fields.length()];
            for (int i = 0; i < fields.length(); i++) {
                card.requiredFields[i] = fields.optString(i);
            }
        }
        return card;
    }

    public String getBindId() {
        return bindId;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardTail() {
        return cardTail;
    }

    public void setCardTail(String cardTail) {
        this.cardTail = cardTail;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    /** The phone number reserved at the bank. */
    public String getPhone() {
        return phone;
    }

    public String getPayType() {
        return payType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The fields the bank needs for this card (names such as "accname", "idno", "card_phone"). */
    public String[] getRequiredFields() {
        return requiredFields;
    }

    /** A card the server flags with an error cannot pay. */
    public boolean isAvailable() {
        return errorMsg == null || errorMsg.isEmpty();
    }

    public long getSingleLimit() {
        return singleLimit;
    }

    public long getMonthlyLimit() {
        return monthlyLimit;
    }

    @Override
    public String toString() {
        return "BankCardInfo{bank=" + bankName + ", type=" + cardType + ", tail=" + cardTail + "}";
    }
}
