package com.fentenix.alpha.interfaces.paycode;

/**
 * The result code of a query's PayResult: 0 paid, 2 cancelled, 3 failed, 1 not paid yet.
 */
public final class PaySdkCode {

    private PaySdkCode() {
    }

    public static int getCode(String payResult) {
        if ("PAY_SUCCESS".equals(payResult)) {
            return 0;
        } else if ("PAY_CANCEL".equals(payResult)) {
            return 2;
        } else if ("PAY_UNPAID".equals(payResult)) {
            return 1;
        }
        return 3;
    }
}
