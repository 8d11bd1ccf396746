package com.zentero.qcoinpay.config;

/**
 * The pay screen's settings: bShowToast "Y" when the caller shows the result itself (pay_state
 * 700), else 800.
 */
public final class Config {

    public static String bShowToast = "N";

    private Config() {
    }
}
