package com.zentero.qcoinpay.common;

/**
 * The Q-coin server's mobile-password request, on the host that ApiUrls chose.
 */
public final class RequestPaths {

    public static String SET_PWD_PATH;

    private RequestPaths() {
    }

    static void setHost(String host) {
        SET_PWD_PATH = host + "/mobile/setpwd";
    }
}
