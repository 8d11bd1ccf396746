package com.fentenix.alpha.utils;

/**
 * The pay types that need an app: WeChat ("1") and QQ ("2").
 */
public final class PayTypeUtil {

    public static final String WECHAT = "1";
    public static final String QQ = "2";

    private PayTypeUtil() {
    }

    public static boolean isWeChatPay(String payType) {
        return WECHAT.equals(payType);
    }

    public static boolean isQQPay(String payType) {
        return QQ.equals(payType);
    }
}
