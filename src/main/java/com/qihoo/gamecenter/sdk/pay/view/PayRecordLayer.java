package com.qihoo.gamecenter.sdk.pay.view;

/**
 * Function code 1029 (币支付): the coin recharge, shown by the coin window (QihooBiWindow picks
 * QihooBiChargeHeader for this code).
 */
public class PayRecordLayer extends BiWindowLayer {
}
