/*
 * Lists the third-party social platforms that a PlatformData record can be tagged with; each
 * record holds exactly one of them.
 */
package com.qihoo.sdk.report.social;

public enum Platform {
	/**
	 * 第三方平台:DOUBAN(豆瓣)\RENREN(人人网)\SINA_WEIBO(新浪微博)\TENCENT_QQ(qq聊天)\TENCENT_QZONE(qzone空间)\
	 * TENCENT_WEIBO(腾讯微博)\WEIXIN_CIRCLE(微信朋友圈)\WEIXIN_FRIENDS(微信好友)
	 */
	DOUBAN, RENREN, SINA_WEIBO, TENCENT_QQ, TENCENT_QZONE, TENCENT_WEIBO, WEIXIN_CIRCLE, WEIXIN_FRIENDS
}
