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
        RequestPaths.setHost(host);
    }
}
