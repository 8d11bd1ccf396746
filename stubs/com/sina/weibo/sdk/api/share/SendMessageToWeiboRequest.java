// Stand-in for the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves. Only the
// members the SDK calls.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
