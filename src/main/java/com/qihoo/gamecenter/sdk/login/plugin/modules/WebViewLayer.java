/*
 * Shows a full-screen web page inside a host activity, with a title bar whose back icon closes the
 * page, a progress overlay and a network-error panel with a retry link. run stores the host and
 * launch intent and installs WebViewControl. The host's create callback then makes that control
 * build the views before loading content, because loadContent writes into titleView and webView. A
 * page starts either as inline HTML taken from the URL extra, or as a URL loaded through
 * PageLoader and then reloadPage. Links of the weixin: scheme leave the WebView for another app,
 * and that app's result closes this activity with the same result code.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PageLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 一个简单的WebView容器页面, launch任务时需要带入以下参数<br>
 * 
 * WEBVIEW_LAYER_EXTRA_TITLE:标题栏文字<br>
 * 
 * WEBVIEW_LAYER_EXTRA_URL:链接<br>
 * 
 * WEBVIEW_LAYER_EXTRA_LOAD_URLDATA:是否加载UrlData，设置为false时，url直接进行load
 * 
 * */
@SuppressLint("NewApi")
public class WebViewLayer implements LayerLauncher.LayerTask{

	/**
	 * Tags the external-app launch in shouldOverrideUrlLoading; onActivityResultControl reacts
	 * only to results carrying this code.
	 */
	private final int requestCode = 3001;

	private PayResourceManager themeHelper;

	private Activity activity;

	private Intent intent;
	private LinearLayout errorLayout;

	/**
	 * Set only when the page is loaded by URL. It stays null for inline HTML, so in that mode
	 * reloadPage and the error panel's refresh link load nothing.
	 */
	private String url = null;
	private String launchParam;
	
	@Override
	public void run(ActivityHost host, Intent intent) {
		// The host must be an Activity, and also an ActivityCallback for the control install
		// below; a failed cast there is caught and logged, and the page then gets no views.
		this.activity = (Activity) host;
		this.intent = intent;
		this.launchParam = IntentUtils.toQueryString(this.intent);
		this.themeHelper = PayResourceManager.getInstance(activity);
		// getExtras() returns null when the intent carries no extras, so the launcher must pass at
		// least one; a missing screen_orientation extra defaults to true.
		SupportUtils.setScreenOrientation(this.intent.getExtras().getBoolean("screen_orientation", true), activity);
		try{
			((ActivityCallback)activity).setActivityControl(new WebViewControl(host));
		}catch(Exception e){
			Logger.error("WebViewLayer", "set control in run error!", e);
		}

	}
	
	/**
	 * Called once from onCreateControl after initViews. With WEBVIEW_LAYER_EXTRA_LOAD_URLDATA
	 * true, the default, the URL extra is rendered as HTML markup with no base URL. With false it
	 * is kept in url and handed to PageLoader, whose completion callback runs reloadPage to do the
	 * visible load.
	 */
	private void loadContent(){
		String title = intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE");
		String url= intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL");
		boolean loaddata= intent.getBooleanExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA",true);
		titleView.setText(title);
		if(loaddata){
			webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}else{
			this.url = url;
			PageLoader.load(webView, url, new PageLoader.PageLoadCallback() {
				@Override
				public void onLoaded(boolean isRedirected) {
					reloadPage();
				}
			});
		}
		
	}

	private LinearLayout rootLayout;
	private WebViewEx webView;
	private TextView titleView;
	private TextView refreshView;
	private ProgressView progressView;

	/**
	 * Builds a vertical stack: a 39dp title bar, then a frame that takes all remaining height
	 * (zero height plus weight 1). The frame holds the WebView, the hidden error panel and the
	 * progress overlay, in that z-order, so the overlay covers both. The whole layout becomes the
	 * activity content at the end.
	 */
	private void initViews() {

		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout titleBarLayout = new RelativeLayout(activity);
		themeHelper.setBackground(titleBarLayout, -1073741767);
		
		rootLayout.addView(
				titleBarLayout, 
				LinearLayout.LayoutParams.FILL_PARENT, 
				ViewUtil.dpToPx(activity, 39));
		
		int pad = ViewUtil.dpToPx(activity, 4);
		int leftMargin = ViewUtil.dpToPx(activity, 12);
		
		// The back icon is 20x28dp, 12dp from the left edge, vertically centred, with 4dp padding
		// on every side.
		RelativeLayout.LayoutParams backLeftIconLp = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(activity, 20), ViewUtil.dpToPx(activity, 28));
		backLeftIconLp.leftMargin = leftMargin;
		backLeftIconLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		ImageView imgView = new ImageView(activity);
		imgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
		
		themeHelper.setStateDrawable(imgView, 
				1073741882, 1073741883, 0);
		imgView.setPadding(pad, pad, pad, pad);
		titleBarLayout.addView(imgView, backLeftIconLp);
		
		
		
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		titleView =new TextView(activity);
		titleView.setTextColor(Color.rgb(102, 102, 102));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.titleBarTextSize);
		titleBarLayout.addView(titleView, titleLp);
		
		FrameLayout webContainer=new FrameLayout(activity);
		
		webView = new WebViewEx(activity);
		WebSettings s = webView.getSettings();
		s.setDefaultTextEncodingName("utf-8");
		webView.setVerticalScrollBarEnabled(false); // 去掉垂直滚动条
		s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

	    // Exposes a WechatWapPayJsHandler to page scripts under the name QhSDKWebView; its finish
	    // callback closes the page the same way the back icon does.
	    webView.addJavascriptInterface(
				new WechatWapPayJsHandler()
						.setFinishCallback(new WechatWapPayJsHandler.FinishCallback() {
							@Override
							public void onFinish() {
								finishPage();
							}
						}), "QhSDKWebView");

		// removeJavascriptInterface exists only from API 11, hence the version guard.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { // Honeycomb
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		
		// Consuming every long press suppresses the WebView's default long-press handling, such as
		// text selection.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		FrameLayout.LayoutParams webViewLp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		webContainer.addView(webView,webViewLp);
		webContainer.addView(createErrorView(activity));
		
		LinearLayout.LayoutParams webViewContainerLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		webViewContainerLp.weight=1;
		rootLayout.addView(webContainer, webViewContainerLp);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// The WebView never loads links of this scheme, because returning true cancels the
				// navigation. If the target package is installed, the link opens through an
				// ACTION_VIEW intent sent with requestCode; otherwise a bottom toast asks the user
				// to install the app.
				if (url.startsWith("weixin:")) {
					if (isPackageInstalled(activity, "com.tencent.mm")) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivityForResult(i, requestCode);
					}else{
						ToastUtil.showWithGravity(activity, "您需要先安装微信", Gravity.BOTTOM);
					}
					result = true;
				}else{
					// Other URLs fall through to the default, which lets the WebView load them
					// itself.
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// A load error swaps the WebView for the error panel; the panel's refresh link is
				// the only way back.
				view.stopLoading();
				progressView.hide();
				showError();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressView.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressView.hide();
				super.onPageFinished(view, url);
			}

		});

		initProgress(activity);
		webContainer.addView(progressView);
		
		activity.setContentView(rootLayout);
	}
	
	/**
	 * Reports a null result through the host's callback before finishing. The back icon, the
	 * script handler and a back press with no history all close the page here.
	 */
	private void finishPage() {
		((ActivityCallback) activity).execCallback(null);
		activity.finish();
	}

	/**
	 * 加载圈
	 * */
	private void initProgress(Context ctx) {
		// The overlay is shown at once, so it covers the blank WebView until the first
		// onPageFinished hides it; its background is a semi-transparent dark grey.
		progressView = new ProgressView(ctx);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(StringResources
				.getString(StringResources.StringKey.loading_tip));
		progressView.show();
	}

	/**
	 * 错误view
	 * */
	private View createErrorView(Context context) {

		// The panel fills the web frame and starts GONE; showError and showWebView switch between
		// it and the WebView.
		errorLayout = new LinearLayout(context);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		errorLayout.setLayoutParams(lp);
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(llp);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.errorTextSize);
		tv.setText("网络异常，等会儿再试吧");
		errorLayout.addView(tv);
		refreshView = new TextView(context);
		LinearLayout.LayoutParams llp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int pad10=ViewUtil.dpToPx(context, 10);
		llp2.topMargin=pad10;
		refreshView.setLayoutParams(llp2);
		refreshView.setTextColor(Color.BLACK);
		refreshView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.linkTextSize);
		refreshView.setText(Html.fromHtml("<u>点击此处刷新</u>"));
		// Retry reloads the stored url and shows the WebView again; a new error brings the panel
		// back through onReceivedError.
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadPage();
				showWebView();
			}
		});
		errorLayout.addView(refreshView);
		errorLayout.setVisibility(View.GONE);
		return errorLayout;
	}

	private void showError() {
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void showWebView() {
		errorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Loads url unless it is empty. A URL containing the host checked here gets special handling.
	 * On releases 4.4.3 and 4.4.4 it goes through an inline page whose script redirects to the
	 * escaped url. On other releases it loads directly after cutRedirectUrl, with a Referer header
	 * equal to that same base URL. In both cases the activity content is hidden and the window
	 * background is made transparent. Any other URL loads plainly.
	 */
	private void reloadPage() {
		if (!TextUtils.isEmpty(url)) {
			if (url.toLowerCase(Locale.CHINESE).contains("wx.tenpay.com")) {
				if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
					// Escaping keeps the url from closing the quoted string or the script tag.
					String notice = "<script>window.location.href=\""+ escapeJsString(url) + "\";</script>";
					webView.loadDataWithBaseURL("http://api.pay.example", notice, "text/html", "utf-8", null);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Referer", "http://api.pay.example");
					webView.loadUrl(cutRedirectUrl(url), map);
				}
				activity.findViewById(android.R.id.content)
						.setVisibility(View.GONE);
				activity.getWindow().setBackgroundDrawable(
						new ColorDrawable(0x00000000));
			} else {
				webView.loadUrl(url);
			}
		}
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<'
					|| c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Probes the package manager: NameNotFoundException means the package is absent and yields
	 * false.
	 */
	private boolean isPackageInstalled(Context c, String packagename) {
		PackageManager pm = c.getPackageManager();
		try {
			pm.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
	/**
	 * Drops everything from the first &redirect_url= onward, so p?a=1&redirect_url=x&b=2 becomes
	 * p?a=1. A redirect_url that is the first parameter, right after ?, has no leading & and is
	 * left intact.
	 */
	private String cutRedirectUrl(String url) {
		int redirectUrlIndex = url.indexOf("&redirect_url=");
		if (redirectUrlIndex >= 0) {
			url = url.substring(0, redirectUrlIndex);
		}
		SdkLog.debug("WebViewLayer", url);
		return url;
	}
	/**
	 * 
	 * WebViewLayer控制类
	 * */
	private class WebViewControl extends BaseActivityControl{

		public WebViewControl(ActivityHost host) {
			super(host);
		}
		
		/**
		 * The host calls this on creation; the views must exist before loadContent writes into
		 * them.
		 */
		@Override
		public void onCreateControl(Bundle saved){
			super.onCreateControl(saved);
			initViews();
			loadContent();
		}
		
		@Override
		public void onResumeControl() {
			super.onResumeControl();
			// On every resume, a non-portrait configuration is forced back to portrait, regardless
			// of the screen_orientation extra read in run.
			if(activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		@Override
		public void onBackPressedControl() {
			// Back walks the WebView history first and closes the page only when there is nothing
			// left to go back to.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}else{
				finishPage();
			}
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			if(null != webView){
				// Detaches the WebView from its frame and clears its children before destroying
				// it.
				if (webView.getParent() instanceof android.view.ViewGroup) {
					((android.view.ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.removeAllViews();
				webView.destroy();
			}
		}
		
		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			// Only results from the external-app launch are handled. The activity finishes with
			// the same result code and an empty data Intent, whatever data came back.
			if (requestCode == WebViewLayer.this.requestCode) {
				Intent aData = new Intent();
				activity.setResult(resultCode, aData);
				activity.finish();
			}
		}
	}
	
}
