package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.PayType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cashier's ways to pay, in the order shown, with their amount range in fen. ZFB_DAIKOU is
 * not shown on its own: its highest amount is the limit of password-free Alipay payment. A
 * recharge of 360bi cannot be paid with 360bi.
 */
public final class PayTypeLoader {

    private static final String[] CARD_AMOUNTS = {"1000", "2000", "3000", "5000", "10000", "20000", "30000", "50000"};

    private PayTypeLoader() {
    }

    public static List<PayType> load(Context context, Intent payIntent) {
        boolean recharge = payIntent.getBooleanExtra("isRecharge", false);
        List<PayType> types = new ArrayList<PayType>();
        types.add(new PayType("BANK_QUICKPAY", "银行卡", 0, 100, 5000000, "支持储蓄卡和信用卡，无需开通网银",
                "立即支付", 1.0F, "360bi", null, null, 0, 0, 1, 1));
        types.add(new PayType("zfb", "支付宝", 1, 100, 10000000, "确认无误后去支付宝付款", "去支付宝付款",
                1.0F, "360bi", null, null, 0, 0, 1, 1));
        types.add(new PayType("ZFB_DAIKOU", "支付宝小额免密", 2, 100, 6000, "", "立即支付", 1.0F, "360bi",
                null, null, 0, 0, 0, 0));
        types.add(new PayType("MOBILE_WEIXIN", "微信", 3, 100, 300000, "确认无误后去微信付款", "去微信付款",
                1.0F, "360bi", null, null, 0, 0, 1, 1));
        types.add(new PayType("MOBILE_CARD", "充值卡", 4, 1000, 50000, "支持移动、联通、电信充值卡", "立即充值",
                1.0F, "360bi", CARD_AMOUNTS, null, 0, 5000, 0, 0));
        types.add(new PayType("JCARD", "游戏卡", 5, 100, 100000, "支持骏网一卡通", "立即充值", 1.0F, "360bi",
                null, null, 0, 0, 0, 0));
        if (!recharge) {
            types.add(new PayType("360bi", "360币", 6, 1, 10000000, "使用360币余额支付", "立即支付", 1.0F,
                    "360bi", null, null, 0, 0, 1, 0));
        }
        // A caller that names its types (pay_type_definition) gets only those; ZFB_DAIKOU goes with zfb.
        String[] named = payIntent.getStringArrayExtra("pay_type_definition");
        for (int i = types.size() - 1; named != null && i >= 0; i--) {
            String code = types.get(i).getBankCode();
            if (!Arrays.asList(named).contains("ZFB_DAIKOU".equals(code) ? "zfb" : code)) {
                types.remove(i);
            }
        }
        return types;
    }
}
