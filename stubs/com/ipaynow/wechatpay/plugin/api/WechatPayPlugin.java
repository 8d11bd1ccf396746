// Stand-in for the iPayNow WeChat pay plugin (com.ipaynow.wechatpay), a vendor jar no registry
// serves. There is no WeChat app here: every order answers not paid ("02", the plugin's
// failure code) to the receiver.
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

public class WechatPayPlugin {

    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();
    private ReceivePayResult receiver;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public WechatPayPlugin init(Activity activity) {
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String params) {
        ResponseParams result = new ResponseParams();
        result.respCode = "02";
        result.respMsg = "未安装微信，未支付";
        if (receiver != null) {
            receiver.onIpaynowTransResult(result);
        }
    }
}
