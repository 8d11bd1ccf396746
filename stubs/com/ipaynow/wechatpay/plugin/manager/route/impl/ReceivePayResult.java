// Stand-in for the iPayNow plugin's result receiver (com.ipaynow.wechatpay), a vendor jar no
// registry serves.
package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
