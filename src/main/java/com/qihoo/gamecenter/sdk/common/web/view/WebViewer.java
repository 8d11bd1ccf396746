/*
 * Hosts a WebView and a failure page in one FrameLayout and routes page loads through
 * WebCookieManager. loadUrl first hands the stored cookies to WebCookieManager. If any were set,
 * it polls through the handler every 100 ms until they are synced or eight checks pass, and then
 * loads. Each page start arms a 20-second timeout that a finish or an error cancels; if it fires
 * while progress is at most 40, the page is hidden and the failure view offers a retry of mReqUrl.
 * The web view stays hidden until progress reaches 50, and pause, resume and destory suspend,
 * restore and release the pending handler messages.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.common.web.WebCookieManager;
import com.qihoo.gamecenter.sdk.common.web.control.WebNetController;

import java.lang.ref.WeakReference;

public class WebViewer extends FrameLayout {
	
	private static final String TAG = "WebViewer";
	
	/**
	 * Delay in milliseconds between cookie-sync checks; with MAX_TRY_TIMES of 8 the wait before
	 * loading anyway is about 800 ms.
	 */
	private static final int CHECK_COOKIES_INTERNAL = 100;
	private static final int MAX_TRY_TIMES = 8;
	/**
	 * Armed on every onPageStarted; when it fires, showTimeOutView decides whether the failure
	 * page is shown.
	 */
	private static final long LOAD_TIMEOUT = 20 * 1000; // 20 seconds
	private static final int MSG_COOKIES_SYNCED = 0;
	private static final int MSG_LOAD_TIMEOUT = 1;

    private  Activity mContainer;
	private WebViewEx mWebView;
 	private NotOpenView mFailedOpenView;
	private WebNetController mNetController;
 	/**
 	 * Counts cookie-sync checks for the current load; loadUrl resets it to 1 and each unsynced
 	 * check adds one.
 	 */
 	private int mTryTimes = 1;
	/**
	 * Set by pause only when it had to drop a pending message of that kind, so resume knows to
	 * post it again.
	 */
	private boolean mIsSynedMsgRemoved = false;
	private boolean mIsTimeoutMsgRemoved = false;
	/**
	 * When true, every URL passing through shouldOverrideUrlLoading becomes mReqUrl, so a timeout
	 * retry reloads the latest page rather than the first one.
	 */
	private boolean mReloadAble = true;
	private String mDomain;
	private String mPath;
	private String mExpires;
	/**
	 * Cookie data handed to WebCookieManager.setCookies on each loadUrl; expires, path and domain
	 * are null when the one-argument setCookies was used.
	 */
	private String[] mCookies;
	/**
	 * Last requested URL, read by the cookie poll and by the timeout retry.
	 */
	private String mReqUrl;
	/**
	 * When false, loadUrl skips cookie setup and the sync poll entirely.
	 */
	private boolean mIsAllowSetCookie = true;
	private Handler mHandler = new ViewerHandler(this);
	private WebClient mWebViewClient = new WebClient();
	private ChromeClient mWebChromeClient = new ChromeClient();
	 
	/**
	 * Holds the viewer only through a WeakReference, so a delayed message does not keep the viewer
	 * reachable; once it is collected, messages are ignored.
	 */
	private static class ViewerHandler extends Handler {
		private WeakReference viewerRef;
		public ViewerHandler(WebViewer viewer) {
			viewerRef = new WeakReference(viewer);
		}

		@Override
		public void handleMessage(Message msg) {
			WebViewer viewer = (WebViewer) viewerRef.get();
			if (viewer != null)
				switch (msg.what) {
				case MSG_COOKIES_SYNCED:
					viewer.trySyncedCookie();
					break;

				case MSG_LOAD_TIMEOUT:
					viewer.showTimeOutView();
					break;

				default:
					break;
				}
		}
	}

	/**
	 * The web view is added before the failure view, so the failure view sits above it in the
	 * frame.
	 */
	public WebViewer(Activity activity) {
		super(activity);
		mContainer = activity;
		initWebview();
		initFailedView();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public WebViewEx getWeibView(){
		return mWebView;
	}

	/**
	 * If constructing WebViewEx throws, the method returns early: mWebView stays null and nothing
	 * is added to the layout.
	 */
	@SuppressLint("NewApi")
	private void initWebview() {
		try {
			mWebView = new WebViewEx(mContainer);
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		// removeJavascriptInterface exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11) {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		// Hidden until onProgressChanged reports at least 50, so the early part of a load is not
		// shown.
		mWebView.setVisibility(GONE);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// 开启 Application Caches 功能
		webSettings.setAppCacheEnabled(true);
		// 8 * 1024 * 1024 gives an 8 MiB cap for the application cache.
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		// 设置 Application Caches 缓存目录
		String appCachePath = mContainer.getDir("sdkWebCaches",
				Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		// 设置 Cache 模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 设置 Database 缓存目录
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String databasePath = mContainer.getDir("sdkWebDatabases",
				Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(databasePath);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		addView(mWebView);
	}

	private void initFailedView() {
		mFailedOpenView = new NotOpenView(mContainer);
		mFailedOpenView.setVisibility(GONE);
		addView(mFailedOpenView);
		// The controller is created once and attached to the activity; destory detaches it.
		if (mNetController == null) {
			mNetController = new WebNetController(mFailedOpenView);
			mNetController.attach(mContainer);
		}
	}

	/**
	 * Runs when the 20-second timeout message arrives. At progress 40 or less the load counts as
	 * failed. Above 40 it is left to finish, and only the next page start arms the timer again.
	 */
	private void showTimeOutView() {
		int progress = mWebView.getProgress();
		if (progress <= 40) {
			loadFailedView(new NotOpenView.RetryListener() {
				@Override
				public void onRetry() {
					// reload page
					loadUrl(mReqUrl);
				}
			});
		}
	}

	/**
	 * Public so callers can show the failure page themselves; the listener decides what Retry
	 * does.
	 */
	public void loadFailedView(NotOpenView.RetryListener l) {
		// Errors from stopping or hiding the web view are ignored so the failure view is still
		// shown.
		try {
			mWebView.stopLoading();
			mWebView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		mFailedOpenView.setOnRefreshWebview(l);
		mFailedOpenView.reset();
		mFailedOpenView.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles each MSG_COOKIES_SYNCED. Trace: loadUrl sets mTryTimes to 1 and posts at 100 ms.
	 * Checks 1 to 7 find no sync and raise it to 8, so the eighth check, about 800 ms in, loads
	 * regardless. A sync seen earlier loads at once.
	 */
	private void trySyncedCookie() {
		if (this.mTryTimes >= MAX_TRY_TIMES) {
			SdkLog.debug(TAG, "Try Time out, go");
			WebCookieManager.loadUrl(mWebView, this.mReqUrl);
			return;
		} else if (WebCookieManager.isCookieSynced(this.mReqUrl)) {
			SdkLog.debug(TAG, "Cookies is synced, go");
			WebCookieManager.loadUrl(mWebView, this.mReqUrl);
			return;// 同步成功
		} else {
			mTryTimes++;

			mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED,
					CHECK_COOKIES_INTERNAL);
			SdkLog.debug(TAG, "Cookies is not synced, wait");
		}
	}

	/**
	 * Stores reqUrl first, so retries and the cookie poll use it. With cookies allowed, loading is
	 * deferred to trySyncedCookie only when WebCookieManager reports that cookies were set;
	 * otherwise the URL loads directly.
	 */
	public void loadUrl(String reqUrl) {
		this.mReqUrl = reqUrl;
		SdkLog.debug(TAG, "loadUrl, mReqUrl：", this.mReqUrl);
		if (!mIsAllowSetCookie) {
			SdkLog.debug(TAG, "No Cookie, Send Request");
			WebCookieManager.loadUrl(mWebView, reqUrl);
			return;
		}
		// 设置cookie
		boolean isSetCookie = WebCookieManager.setCookies(mContainer, reqUrl,
				mCookies, mExpires, mPath, mDomain);
		if (isSetCookie) {
			SdkLog.debug(TAG, "Set Cookie, Send Message");
			// Resetting the counter gives each load its own eight checks.
			mTryTimes = 1;
			// 发送消息，检测cookie是否已经同步成功
			mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED,
					CHECK_COOKIES_INTERNAL);
		} else {
			SdkLog.debug(TAG, "No Cookie, Send Request");
			// 没有cookie
			WebCookieManager.loadUrl(mWebView, reqUrl);
		}
	}

	public void setCookieIsAllowSet(boolean flag) {
		this.mIsAllowSetCookie = flag;
	}

	public void setReload(boolean flag) {
		this.mReloadAble = flag;
	}

	public void setOnWebViewClient(ClientCallback callback) {
		mWebViewClient.setListener(callback);
	}
	
	public void setDownloadListener(DownloadListener listener){
		mWebView.setDownloadListener(listener);
	}
	
	public void addJavascriptInterface(Object object, String name){
		mWebView.addJavascriptInterface(object, name);
	}

	public void setOnWebChromeClient(ChromeCallback callback) {
		mWebChromeClient.setListener(callback);
	}
	
	public void setUserAgentString(String userAgent){
		mWebView.getSettings().setUserAgentString(userAgent);
	}

	/**
	 * Drops pending cookie and timeout messages and clears all cookies through WebCookieManager.
	 */
	public void clear() {
		if (this.mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
			this.mHandler.removeMessages(MSG_COOKIES_SYNCED);
		}
		// clear() also resets the removed flags, so a resume() after clear() re-posts nothing.
		mIsSynedMsgRemoved = false;
		if (this.mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
			this.mHandler.removeMessages(MSG_LOAD_TIMEOUT);
		}
		mIsTimeoutMsgRemoved = false;
		WebCookieManager.clearAllCookies(mContainer);
	}

	/**
	 * Calls clear first so no handler message reaches the web view after WebCookieManager destroys
	 * it.
	 */
	public void destory() {
		clear();
		if (mNetController != null) {
			mNetController.detach();
		}
		WebCookieManager.destroyWebView(mWebView);
	}

	/**
	 * Removes pending messages rather than delaying them; the flags record which kinds resume must
	 * post again.
	 */
	public void pause() {
		if (this.mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
			this.mHandler.removeMessages(MSG_COOKIES_SYNCED);
			mIsSynedMsgRemoved = true;
		}
		if (this.mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
			this.mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			mIsTimeoutMsgRemoved = true;
		}
	}

	/**
	 * Posts without delay: a restored timeout runs showTimeOutView at once, and a restored cookie
	 * check uses one more of the eight tries.
	 */
	public void resume() {
		if (mIsSynedMsgRemoved) {
			this.mHandler.sendEmptyMessage(MSG_COOKIES_SYNCED);
			mIsSynedMsgRemoved = false;
		}
		if (mIsTimeoutMsgRemoved) {
			mHandler.sendEmptyMessage(MSG_LOAD_TIMEOUT);
			mIsTimeoutMsgRemoved = false;
		}
	}

	/**
	 * Steps back in history if possible. Otherwise, or if the web view throws, it calls clear,
	 * which also clears all cookies, and returns false.
	 */
	public boolean goBack() {
		try {
			if (mWebView.canGoBack()) {
				SdkLog.debug(TAG, "mWebView.canGoBack():", true);
				mWebView.goBack();
				return true;
			}
		} catch (Exception e) {
		}
		SdkLog.debug(TAG, "mWebView.canGoBack():", false, "");
		clear();
		return false;
	}
	
	/**
	 * Unlike goBack, this only reports and leaves handler messages and cookies untouched; an
	 * exception counts as no history.
	 */
	public boolean canGoBack() {
		try {
			if (mWebView.canGoBack()) {
				SdkLog.debug(TAG, "mWebView.canGoBack():", true);
				return true;
			}
		} catch (Exception e) {
		}
		SdkLog.debug(TAG, "mWebView.canGoBack():", false, "");
		return false;
	}
	
	public boolean canGoForward(){
		try {
			if (mWebView.canGoForward()) {
				SdkLog.debug(TAG, "mWebView.canGoForward():", true);
				return true;
			}
		} catch (Exception e) {
		}
		SdkLog.debug(TAG, "mWebView.canGoForward():", false, "");
		return false;
	}
	
	/**
	 * Returns null if the web view throws.
	 */
	public String getUrl(){
		String url = null;
		try {
			url = mWebView.getUrl();
		} catch (Exception e) {
            
		}
		return url;
	}
	
	public String getOriginalUrl(){
		String url = null;
		try {
            url = mWebView.getOriginalUrl();
		} catch (Exception e) {
		}
		return url;
	}
	
	/**
	 * Delegates with null expires, path and domain.
	 */
	public void setCookies(String[] cookies) {
		this.setCookies(cookies, null, null, null);
	}

	/**
	 * Only stores the values; they take effect on the next loadUrl.
	 */
	public void setCookies(String[] cookies, String expires, String path,
			String domain) {
		this.mCookies = cookies;
		this.mExpires = expires;
		this.mPath = path;
		this.mDomain = domain;
	}

	private class WebClient extends WebViewClient {
		private ClientCallback listener = null;

		public WebClient() {

		}

		public void setListener(ClientCallback listener) {
			this.listener = listener;
		}

		/**
		 * Each page start posts a fresh 20-second timeout; onPageFinished and onReceivedError
		 * remove every pending one.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			SdkLog.debug("WebViewerChromeClient", "onPageStarted() ----------------> ", url);
			if (null != listener) {
				listener.onPageStarted2(view, url, favicon);
			}
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
		}

		/**
		 * With mReloadAble set, the new URL becomes the retry target. A listener's return value
		 * goes straight back to the WebView. Without a listener the viewer loads the URL itself
		 * through WebCookieManager and returns true, so the WebView does not load it again.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (mReloadAble) {
				mReqUrl = url;
			}
			boolean isUr = false;
			if(null != listener){
				isUr = listener.shouldOverrideUrl(view, url);
			}else{
				WebCookieManager.loadUrl(view, url);
				isUr = true;
			}
		    
		    return isUr;
		}

		/**
		 * Cancels the timeout so an error does not also bring up the failure view later; the
		 * listener handles the error.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			SdkLog.debug("WebViewerChromeClient", "onReceivedError() ----------------> ", description);
			if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
				mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			}
			if (null != listener) {
				listener.onReceivedError2(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			SdkLog.debug("WebViewerChromeClient", "onPageFinished() ----------------> ", url);
			if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
				mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			}
			if (null != listener) {
				listener.onPageFinished2(view, url);
			}
		}
	}
	
	private class ChromeClient extends WebChromeClient {
		
		private ChromeCallback listener = null;
 		
 		public ChromeClient() {
 			
		}
 		
 		public void setListener(ChromeCallback listener) {
			this.listener = listener;
		}
 		
 		@Override
 		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {	 			
 			if(null != listener){
 				listener.onFileChooser(filePathCallback);
 			}
 			// Returns true only when a listener is set to answer filePathCallback; otherwise the
 			// default handling applies.
 			return null != listener;
		}
 		
 		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
 			if(null != listener){
 				listener.onOpenFileChooser(uploadMsg, acceptType, capture);
 			}
 		}
 		
 		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){
 			if(null != listener){
 				listener.onOpenFileChooser(uploadMsg, acceptType, "");
 			}
 		}
 		
 		public void openFileChooser(ValueCallback<Uri> uploadMsg){
 			if(null != listener){
 				listener.onOpenFileChooser(uploadMsg, "", "");
 			}
 		}
 		
 		@Override
 		public void onProgressChanged(WebView view, int newProgress) {

 			// Reveals the web view once it is half loaded; only loadFailedView hides it again.
 			if (newProgress >= 50) {
 				mWebView.setVisibility(View.VISIBLE);
 			}
 			if (null != listener) {
 				listener.onProgress(view, newProgress);
 			}
 		}
 		
 		/**
 		 * Each JS dialog goes to the listener when one is set, and its boolean answers the
 		 * WebView; otherwise the default WebChromeClient handling applies.
 		 */
 		@Override
 		public boolean onJsAlert(WebView view, String url, String message,
 				final JsResult result) {
 			return null != listener ? listener.onJsAlert2(view, url, message, result) : super.onJsAlert(view, url, message, result);
 		}
 		
 		@Override
 		public boolean onJsConfirm(WebView view, String url, String message,
 				final JsResult result) {
 			return null != listener ? listener.onJsConfirm2(view, url, message, result) : super.onJsConfirm(view, url, message, result);
 		}
 		
 		@Override
 		public boolean onJsPrompt(WebView view, String url, String message,
 				String defaultValue, final JsPromptResult jsPromptResult) {
 			return null != listener ? listener.onJsPrompt2(view, url, message, defaultValue, jsPromptResult) : super.onJsPrompt(view, url, message,defaultValue, jsPromptResult);
 		}
 		
 		@Override
 		public void onReceivedTitle(WebView view, String titleStr) {
 			if(null != listener){
 				listener.onTitle(view, titleStr);
 			}
 			// super runs after the listener in every case.
 			super.onReceivedTitle(view, titleStr);
 		}
 	}
	
	/**
	 * The value of shouldOverrideUrl is passed straight to the WebView: true means the WebView
	 * will not load the URL.
	 */
	public interface ClientCallback {

		public boolean shouldOverrideUrl(WebView view, String url);

		public void onReceivedError2(WebView view, int errorCode,
				String description, String failingUrl);

		public void onPageFinished2(WebView view, String url);

		public void onPageStarted2(WebView view, String url, Bitmap favicon);

	}
	
	/**
	 * Dialog methods return whether they handled the JsResult; onFileChooser receives the callback
	 * for which onShowFileChooser returns true.
	 */
	public interface ChromeCallback {
		public void onFileChooser(ValueCallback<Uri[]> filePathCallback);

		public void onOpenFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture);

		public void onProgress(WebView view, int newProgress);

		public void onTitle(WebView view, String title);

		public boolean onJsAlert2(WebView view, String url, String message, final JsResult result);

		public boolean onJsPrompt2(WebView view, String url, String message,
				String defaultValue, final JsPromptResult jsPromptResult);

		public boolean onJsConfirm2(WebView view, String url, String message,
				final JsResult result);
	}
}
