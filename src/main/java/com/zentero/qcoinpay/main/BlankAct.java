package com.zentero.qcoinpay.main;

/**
 * Holds the side an error comes from: the pay centre (PC) or the user centre (UC).
 */
public class BlankAct {

    public enum ErrorType {
        PC, UC
    }
}
