// Stand-in for the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves. Only the
// members the SDK calls.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
