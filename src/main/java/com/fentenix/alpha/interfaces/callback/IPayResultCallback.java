/*
 * Callback receiving a payment's result code, sign value and info.
 */
package com.fentenix.alpha.interfaces.callback;

public interface IPayResultCallback {
    public void onPayResult(int resultCode, String signvalue, String resultInfo);
}
