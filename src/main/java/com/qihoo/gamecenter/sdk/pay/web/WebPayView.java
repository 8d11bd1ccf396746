/*
 * Hosts a payment web page in a full-screen frame. The constructor reads the page URL and an
 * optional cookie string from the launching Intent, builds a web viewer with a loading overlay
 * stacked on top, sets the login cookies and loads the page. Script on the page calls the bridge
 * object registered as "Android" to record success or a repeated order and to close the host
 * Activity. Closing returns both flags to the caller as extras with RESULT_OK. The host forwards
 * its pause, resume and destroy calls to the viewer.
 */
package com.qihoo.gamecenter.sdk.pay.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public class WebPayView extends FrameLayout {

	private static final String TAG = "PayWebView";

	private WebViewer mWebViewer;
	private Activity mContainer;
	private String mReqUrl;
	private String mRemoteCookie;

	private ProgressView mLoading;

	private boolean mIsSuccess = false;
	private boolean mIsRepeatOrder = false;

	private WebPayView(Context context) {
		super(context);
	}

	/**
	 * Order matters here: initView must run before loadView, because the page-start and
	 * page-finish callbacks use mLoading, which exists only once initLoading has run.
	 */
	public WebPayView(Activity container , Intent data) {
		this(container);
		this.mContainer = container;

		mReqUrl = data.getStringExtra("pay_url");
		mRemoteCookie = data.getStringExtra("remote_cookie");
		initView();
		loadView();
	}

	private void initView() {
		this.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		this.setBackgroundColor(0xFFF6F6F6);

		initWebViewer();
		// Added after the web viewer, so the overlay sits above the page in the frame and covers
		// it until onPageFinished2 hides it.
		initLoading();
		PayLog.log(TAG, "init PayWebView complete");
	}

	/**
	 * 初始化web
	 */
	private void initWebViewer(){
		this.mWebViewer = new WebViewer(mContainer);
		mWebViewer.setReload(false);
		mWebViewer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mWebViewer.setUserAgentString(DimenUtil.getUserAgent(mContainer));
		mWebViewer.setOnWebViewClient(new WebViewer.ClientCallback() {
			@Override
			public void onReceivedError2(WebView view, int errorCode,
					String description, String failingUrl) {
				PayLog.log(TAG, "errorCode=", errorCode,",description=", description,",failingUrl=", failingUrl);
			}

			@Override
			public void onPageStarted2(WebView view, String url, Bitmap favicon) {
				mLoading.show();
			}

			@Override
			public void onPageFinished2(WebView view, String url) {
				mLoading.hide();
				mWebViewer.requestFocus();
			}

			@Override
			public boolean shouldOverrideUrl(WebView view, String url) {
				return false;
			}
		});
		mWebViewer.addJavascriptInterface(new JSObject(mContainer), "Android");
		addView(mWebViewer);
	}

	private void initLoading(){
		mLoading = new ProgressView(mContainer);
		mLoading.setBackgroundColor(Color.argb(80, 40, 40, 40));
		mLoading.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
		mLoading.setVisibility(View.VISIBLE);
		addView(mLoading);
	}

	private void loadView() {
		PayLog.log(TAG, "Start to load bbs url :", mReqUrl);
		// A non-empty remote cookie string replaces the locally held account cookies. Either set
		// is scoped to path "/" and a fixed domain before loadUrl, so the first request already
		// carries it.
		if(TextUtils.isEmpty(mRemoteCookie)){
			mWebViewer.setCookies(AccountHelper.getCookies(), null, "/", ".360.cn");
		}else{
			mWebViewer.setCookies(AccountHelper.parseRemoteCookies(mRemoteCookie), null, "/", ".360.cn");
		}
		mWebViewer.loadUrl(mReqUrl);
	}

	/**
	 * Reuses the launching Intent as the result. "status" and "repeat" hold the flags as they
	 * stand, and the result code is RESULT_OK even when neither is set, as after a bare
	 * backToPayUI call.
	 */
	public void paySuccess(){
		Intent data = mContainer.getIntent();
		data.putExtra("status", mIsSuccess);
		data.putExtra("repeat", mIsRepeatOrder);
		mContainer.setResult(Activity.RESULT_OK, data);
		mWebViewer.clear();
		mContainer.finish();
	}

	/**
	 * The on-prefixed callbacks only set a flag and leave the page open; the others also close it.
	 * For example, onPaySuccess followed by backToPayUI returns status true and repeat false.
	 */
	public class JSObject {
		Context mContext;

		JSObject(Context ctx) {
			mContext = ctx;
		}

		@JavascriptInterface
		public void backToPayUI() {
			PayLog.log(TAG,"JS CallBack: backToPayUI()");
			paySuccess();
		}

		@JavascriptInterface
		public void paySucceed() {
			PayLog.log(TAG,"JS CallBack: paySucceed()");
			mIsSuccess = true;
			paySuccess();
		}

		@JavascriptInterface
		public void onPaySuccess() {
			PayLog.log(TAG,"JS CallBack: onPaySuccess()");
			mIsSuccess = true;
		}

		@JavascriptInterface
		public void onRepeatOrderError() {
			PayLog.log(TAG,"JS CallBack: onRepeatOrderError()");
			mIsRepeatOrder = true;
		}

		@JavascriptInterface
		public void repeatOrderError() {
			PayLog.log(TAG,"JS CallBack: repeatOrderError()");
			mIsRepeatOrder = true;
			paySuccess();
		}
	}

	public void onDestory(){
		mWebViewer.destory();
	}

	public void onPause(){
		mWebViewer.pause();
	}

	public void onResume(){
		mWebViewer.resume();
	}
}
