/*
 * Serializable listener that reports whether a payment was cancelled with an error code, failed
 * with a message, or succeeded.
 */
package com.fentenix.alpha.interfaces.callback;

import java.io.Serializable;

public interface PayCallback extends Serializable {

    /**
     * 支付取消
     * @param errorCode
     */
    public void onPayCancel(int errorCode);

    /**
     * 支付失败
     * @param resultInfo
     */
    public void onPayFail(String resultInfo);

    /**
     * 支付成功
     */
    public void onPaySuccess();
}
