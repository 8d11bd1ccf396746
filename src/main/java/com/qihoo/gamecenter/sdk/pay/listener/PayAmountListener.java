package com.qihoo.gamecenter.sdk.pay.listener;

/**
 * Told when the amount to pay changes (in fen).
 */
public interface PayAmountListener {

    void onPayAmountChanged(double amount);
}
