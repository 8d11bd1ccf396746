/*
 * Forwards a WeChat reply intent to the live WeixinSharer so the share result reaches its
 * listener. With no live sharer the intent is dropped, and the dispatcher callback is never used.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;

/**
 * 处理微信分享回调Intent
 * 
 */
public class WeixinIntentHandler implements LayerLauncher.ExecuteTask {
	public WeixinIntentHandler() {

	}

	@Override
	public void run(Context context, Intent intent,
			IDispatcherCallback callback) {
		WeixinSharer sharer = WeixinSharer.peekInstance();
		if (sharer != null) {
			sharer.handleIntent(intent);
		}
	}

}
