package com.qihoo.gamecenter.sdk.pay;

/**
 * One way to pay as the cashier offers it: its bank code ("BANK_QUICKPAY", "zfb",
 * "MOBILE_WEIXIN", "MOBILE_CARD", "JCARD", "360bi"), its name, the amount range in fen, the tip
 * and button text, the amounts offered, and whether coupons and 360bi can be added.
 */
public class PayType {

    private String bankCode;
    private String name;
    private int index;
    private int minAmount;
    private int maxAmount;
    private String tips;
    private String buttonText;
    private float rate;
    private String unit;
    private String[] amountOptions;
    private String iconUrl;
    private int flag;
    private long defaultAmount;
    private int couponSwitch;
    private int qcoinSwitch;
    private long paidAmount;

    public PayType() {
    }

    public PayType(String bankCode, String name, int index, int minAmount, int maxAmount, String tips,
            String buttonText, float rate, String unit, String[] amountOptions, String iconUrl, int flag,
            long defaultAmount, int couponSwitch, int qcoinSwitch) {
        this.bankCode = bankCode;
        this.name = name;
        this.index = index;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.tips = tips;
        this.buttonText = buttonText;
        this.rate = rate;
        this.unit = unit;
        this.amountOptions = amountOptions;
        this.iconUrl = iconUrl;
        this.flag = flag;
        this.defaultAmount = defaultAmount;
        this.couponSwitch = couponSwitch;
        this.qcoinSwitch = qcoinSwitch;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getName() {
        return name;
    }

    public String getTips() {
        return tips;
    }

    public String getButtonText() {
        return buttonText;
    }

    /** The highest amount in fen. */
    public int getMaxAmount() {
        return maxAmount;
    }

    /** The amount chosen first, in fen. */
    public long getDefaultAmount() {
        return defaultAmount;
    }

    /** The amounts offered, in fen. */
    public String[] getAmountOptions() {
        return amountOptions;
    }

    /** 1 when a coupon can be used. */
    public int getCouponSwitch() {
        return couponSwitch;
    }

    /** 1 when 360bi can pay a part. */
    public int getQcoinSwitch() {
        return qcoinSwitch;
    }

    /** The amount the last payment of this type paid, in fen. */
    public void setPaidAmount(long paidAmount) {
        this.paidAmount = paidAmount;
    }
}
