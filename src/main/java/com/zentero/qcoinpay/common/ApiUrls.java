package com.zentero.qcoinpay.common;

/**
 * The Q-coin server's URLs. QcoinUtil.setDebugUrl chooses the test host or the live one; the
 * requests go through the server setting (sdk.server) when they are sent.
 */
public final class ApiUrls {

    public static final String HOST = "https://mpay.qcoin.example";
    public static final String DEBUG_HOST = "https://test.mpay.qcoin.example";

    public static String GET_ORDER_URL;
    public static String REQUEST_SMS_CODE_URL;
    public static String VERIFY_SMS_CODE_URL;
    /** Where the secure keyboard trades the typed password for a token. */
    public static String GET_TOKEN_URL;
    public static String PAY_URL;
    public static String PAY_AFTER_RESET_URL;
    public static String RESET_PWD_URL;
    public static String SET_PAY_PWD_URL;
    public static String PAY_SMS_URL;

    static {
        setHost(HOST);
    }

    private ApiUrls() {
    }

    /** Points every URL at this host. */
    public static void setHost(String host) {
        GET_ORDER_URL = host + "/mobile/order";
        REQUEST_SMS_CODE_URL = host + "/mobile/sendsms";
        VERIFY_SMS_CODE_URL = host + "/mobile/verifysms";
        GET_TOKEN_URL = host + "/mobile/gettoken";
        PAY_URL = host + "/mobile/pay";
        PAY_AFTER_RESET_URL = host + "/mobile/payafterreset";
        RESET_PWD_URL = host + "/mobile/resetpaypwd";
        SET_PAY_PWD_URL = host + "/mobile/setpaypwd";
        PAY_SMS_URL = host + "/mobile/paysms";
        RequestPaths.setHost(host);
    }
}
