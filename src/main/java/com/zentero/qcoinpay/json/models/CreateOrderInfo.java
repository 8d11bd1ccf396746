package com.zentero.qcoinpay.json.models;

/**
 * The order the pay screen is started for: the order token and the key that signs its requests.
 */
public class CreateOrderInfo {

    public final String token;
    public final String secKey;

    public CreateOrderInfo(String token, String secKey) {
        this.token = token;
        this.secKey = secKey;
    }
}
