// Stand-in for the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves. Only the
// members the SDK calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
