package com.qihoo.gamecenter.sdk.pay;

/**
 * A coupon of the user: its id, the amount it takes off and the order amount it needs (fen, as
 * the server gives them).
 */
public class CouponInfo {

    private final String id;
    private final String amount;
    private final String limit;

    public CouponInfo(String id, String amount, String limit) {
        this.id = id;
        this.amount = amount;
        this.limit = limit;
    }

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getLimit() {
        return limit;
    }
}
