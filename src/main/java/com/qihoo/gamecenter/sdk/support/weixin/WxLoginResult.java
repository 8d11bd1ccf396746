package com.qihoo.gamecenter.sdk.support.weixin;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The outcome of a WeChat authorisation: resultCode 1 with WeChat's response on success.
 */
public class WxLoginResult {
    public BaseResp resp;
    public int resultCode;
    public String message;
}
