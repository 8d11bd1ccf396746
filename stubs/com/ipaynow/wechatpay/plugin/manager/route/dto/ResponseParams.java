// Stand-in for the iPayNow plugin's pay result (com.ipaynow.wechatpay), a vendor jar no registry
// serves.
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
