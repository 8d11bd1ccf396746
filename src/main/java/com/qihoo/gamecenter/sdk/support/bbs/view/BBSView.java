/*
 * Hosts a forum web page inside an activity: a dark title bar with a centred title, a shortcut
 * button and a close button sits above a WebViewer that is stacked with a loading overlay and an
 * error page. The public constructor reads the launch intent and resolves requestUrl, filling its
 * placeholders and pulling a title from its query. A later call to start() builds the views and
 * loads that URL, or asks BbsForumQuery for one when it is empty. While pages load, the web and
 * chrome callbacks toggle the overlays, send known app schemes to installed apps, and hand file
 * picks and downloads to other activities. The host forwards back, pause, resume and destroy
 * events.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.view.WebviewErrPageView;
import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BbsNavigator;
import com.qihoo.gamecenter.sdk.support.bbs.WebLauncher;
import com.qihoo.gamecenter.sdk.support.bbs.query.BbsForumQuery;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.config.BbsConfig;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 论坛主页面View
 */
public class BBSView extends RelativeLayout {

    /**
     * Width in dp of each title-bar side area, converted to pixels with DimenUtil.dip2px; the
     * title width subtracts it twice and uses it once as the title's left margin.
     */
    private static int buttonWidth = 70;
    private Activity activity;
    private WebviewErrPageView errorPageView;
    private ImageView closeButton;
    /**
     * Intent the activity was started with; the constructor reads page_url, page_from and the push
     * extras from it, and the forum query also receives it.
     */
    private Intent launchIntent;
    private ProgressView progressView;
    private WebViewer webViewer;
    /**
     * URL the page loads. It starts as the page_url extra or the configured default and is
     * rewritten by the constructor before start() runs; goBack also treats it as the root page.
     */
    private String requestUrl;// 服务器地址
    /**
     * Forum target URL with tracking parameters added by loadUrl; when it is set, goBack compares
     * it with the original URL to detect the root page.
     */
    private String targetUrl;
    /**
     * Value of the page_from extra; "raffleChance" makes both the close button and goBack show the
     * exit confirmation instead of leaving directly.
     */
    private String pageFrom = null;
    /**
     * Created only when the intent has fromPush equal to "1", with three entries; the JS download
     * hook reports a push event only while it holds at least three.
     */
    HashMap pushParams = null;
    /**
     * Maps URL schemes to the package that must be installed before such a link is opened outside
     * the WebView; filled in initWebView from BbsConfig.
     */
    private HashMap schemeToPackage = null;// URL scheme与包名的map

    private String title;
    private TextView titleView;

    /**
     * Cleared by the constructor when the access token is put into the URL. Because initWebView
     * reads it later, in start(), the WebViewer is created with cookie setting off.
     */
    private boolean cookieAllowed = true;// 设置cookie

    /**
     * Pending file-chooser callback from the three-argument chooser hook; a getter and setter
     * expose it so code handling the activity result can reach it.
     */
    private ValueCallback uploadMsg;

    /**
     * Pending callback from the single-argument chooser hook, kept apart from uploadMsg so each
     * chooser path keeps its own callback.
     */
    private ValueCallback uploadMsg2;
    /**
     * Request code passed to startActivityForResult when the image chooser opens;
     * setFileChooserActivityCode should be called before any chooser can open, otherwise it stays
     * 0.
     */
    private int fileChooserCode;

    private boolean isFinished = false;

    /**
     * Must run after construction: the layout is built first so that webViewer, progressView and
     * errorPageView exist before load() uses them.
     */
    public void start() {
        initLayout();
        load();
    }

    private boolean landscape = false;

    private boolean fileChooserOpened = false;

    public ValueCallback getUploadMsg() {
        return uploadMsg;
    }

    public void setUploadMsg(ValueCallback uploadMsg) {
        this.uploadMsg = uploadMsg;
    }

    public ValueCallback getUploadMsg2() {
        return uploadMsg2;
    }

    public void setUploadMsg2(ValueCallback uploadMsg2) {
        this.uploadMsg2 = uploadMsg2;
    }

    /**
     * Stores the request code the host activity will see in onActivityResult for image picks
     * started by this view.
     */
    public void setFileChooserActivityCode(int activityResultCode) {
        fileChooserCode = activityResultCode;
    }

    /**
     * 布局
     */
    private void initLayout() {

        // 背景颜色
        setBackgroundColor(Color.argb(0x40, 0, 0, 0));

        // Title bar 48dp tall pinned to the top. createContentView uses the same 48dp as its top
        // margin, so the web content starts just below the bar.
        LinearLayout titleBar = new LinearLayout(activity);
        LayoutParams titleBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 48));
        titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setBackgroundColor(0xff363839);

        // The content view is added before the title bar, so the bar is drawn on top wherever the
        // two overlap.
        this.addView(createContentView(activity));
        this.addView(titleBar);

        View titleView = createTitleView(activity);
        titleBar.addView(titleView);

        View buttonBar = createButtonBar(activity);
        titleBar.addView(buttonBar);
    }

    private View createTitleView(Context context) {

        titleView = new TextView(context);

        // Title width is the view's current width minus both side areas. For example, a width of
        // 1080px at density 3 gives 70dp = 210px, so 1080 − 420 = 660px. The value depends on the
        // size this view has when start() runs.
        int deltaWidth = getWidth() - DimenUtil.dip2px(context, buttonWidth) * 2;
        LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(deltaWidth, LayoutParams.MATCH_PARENT);

        relParam.leftMargin = DimenUtil.dip2px(context, buttonWidth);
        relParam.gravity = Gravity.CENTER;
        titleView.setLayoutParams(relParam);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setGravity(Gravity.CENTER);// 标题居中
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 18));

        titleView.setTextColor(Color.WHITE);

        // Only a title parsed from the launch URL is shown here; without one, the text stays empty
        // until a page reports its own title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(nonEmpty(title));
        }

        return titleView;
    }

    /**
     * Turns null into an empty string so setText never receives null.
     */
    private String nonEmpty(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        } else {
            return s;
        }
    }

    /**
     * Page titles apply only when no title came from the launch URL, so a URL title is never
     * replaced by later page titles.
     */
    private void setTitleIfEmpty(String title) {
        if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)) {
            titleView.setText(nonEmpty(title));
        }
    }

    private View createButtonBar(final Context context) {

        int allW = DimenUtil.dip2px(context, buttonWidth);

        LinearLayout btnBar = new LinearLayout(context);


        // Fixed width of one side area (70dp) with weight 15, placed after the title in the
        // horizontal title bar.
        LinearLayout.LayoutParams btnBarParam = new LinearLayout.LayoutParams(allW, LayoutParams.MATCH_PARENT, 15);
        btnBarParam.setMargins(0, 0, 0, 0);

        btnBar.setPadding(0, 0, 0, 0);
        btnBar.setLayoutParams(btnBarParam);

        int btnWidth = DimenUtil.dip2px(context, 16);

        ImageView cardsBtn = new ImageView(context);

        LinearLayout.LayoutParams openParam = new LinearLayout.LayoutParams(btnWidth,
                LayoutParams.MATCH_PARENT, 3);
        cardsBtn.setLayoutParams(openParam);

        StateDrawableBinder.getInstance(context).bind((View) cardsBtn,
                4194482, 4194483, 4194482);

        cardsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The shortcut button passes the current requestUrl and this context to
                // BbsNavigator.
                BbsNavigator.open(requestUrl, context);
            }
        });

        LinearLayout.LayoutParams exitParam = new LinearLayout.LayoutParams(btnWidth,
                LayoutParams.MATCH_PARENT, 5);
        exitParam.rightMargin = DimenUtil.dip2px(context, 14);
        exitParam.leftMargin = DimenUtil.dip2px(context, 24);

        closeButton = new ImageView(context);

        closeButton.setLayoutParams(exitParam);

        StateDrawableBinder.getInstance(context).bind((View) closeButton, 4194484,
                4194485, 4194484);

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On a raffle page, closing first asks for confirmation through showExitDialog;
                // any other page finishes the activity at once.
                if (!TextUtils.isEmpty(pageFrom) && pageFrom.equals("raffleChance")) {
                    showExitDialog();
                } else {
                    activity.finish();
                }
            }
        });


        SupportLog.info("", "allW:", allW, ""
                , btnWidth, ""
                , exitParam.width, ""
                , exitParam.rightMargin, ""
                , exitParam.leftMargin);

        btnBar.addView(cardsBtn);

        btnBar.addView(closeButton);
        return btnBar;
    }

    private View createContentView(Context context) {
        // Height is the view's current height minus the 48dp bar, and the top margin of the same
        // size places the content directly under the bar.
        RelativeLayout.LayoutParams contentViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, getHeight() - DimenUtil.dip2px(activity, 48));
        contentViewParams.topMargin = DimenUtil.dip2px(activity, 48);
        contentViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        FrameLayout contentView = new FrameLayout(context);
        contentView.setLayoutParams(contentViewParams);

        // White frame that holds the WebViewer, the loading overlay and the error page in that
        // order, so later children cover the web content when shown.
        FrameLayout flNativeWebView = new FrameLayout(context);
        flNativeWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        flNativeWebView.setBackgroundColor(Color.WHITE);

        // Each init method creates the field that the next addView call adds, so these calls must
        // stay in this order.
        initWebView();
        flNativeWebView.addView(webViewer);

        initProgressView();
        flNativeWebView.addView(progressView);

        initErrorView();
        flNativeWebView.addView(errorPageView);

        contentView.addView(flNativeWebView);
        // Empty full-size frame laid over the web frame inside the content view.
        FrameLayout contentFlView = new FrameLayout(context);
        contentFlView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.addView(contentFlView);

        return contentView;
    }

    /**
     * Creates the WebViewer and sets its cookie policy, scripts, user agent, JS bridges, page and
     * chrome callbacks, and download handling. createContentView calls it before it adds
     * webViewer.
     */
    private void initWebView() {
        webViewer = new WebViewer(activity);

        webViewer.setCookieIsAllowSet(cookieAllowed);

        // Loaded when the WebViewer is built; shouldOverrideUrl reads it for each non-web link.
        schemeToPackage = BbsConfig.getSchemePackageMap(activity);

        WebSettings settings = webViewer.getWeibView().getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        String curUA = settings.getUserAgentString();
        SdkLog.debug("", "curUA: ", curUA);
        // The SDK prefix is put directly before the WebView's default user agent, so pages can
        // recognise the SDK while keeping the standard string.
        String newUA = userAgentPrefix(webViewer.getContext()) + curUA;
        SdkLog.debug("", "newUA: ", newUA);
        settings.setUserAgentString(newUA);

        // The same callback object is registered under two interface names, plus a user-center
        // handler, so page scripts can reach the SDK under any of these names.
        webViewer.addJavascriptInterface(new SDKJsHandler(webViewer.getWeibView(), jsHandlerCallback),
                "");

        webViewer.addJavascriptInterface(new SDKJsHandler(webViewer.getWeibView(), jsHandlerCallback),
                "pageView");

        // 用户中心js
        webViewer.addJavascriptInterface(new SDKUserCenterJsHandler(webViewer.getWeibView()),
                "");

        webViewer.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webViewer.setLayoutParams(cardParams);

        // Each callback does its own work here and then forwards to a WebViewEx delegate, so the
        // WebViewer's default behaviour still runs.
        webViewer.setOnWebViewClient(new WebViewer.ClientCallback() {
            WebViewEx.WebClientDelegate webClientDelegate = new WebViewEx.WebClientDelegate();

            @Override
            public void onPageStarted2(WebView view, String url, Bitmap favicon) {
                // Every page start shows the loading overlay again; onProgress hides it once
                // loading reaches 50%.
                progressView.show();
                webClientDelegate.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished2(WebView view, String url) {
                webClientDelegate.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
                SupportLog.info("", "onReceivedError ----------------"
                        + "errorCode> ", errorCode, "，"
                        + " description:", description);
                // Shows the error page with the current urlValid flag; its retry button calls
                // reloadPage.
                errorPageView.show(urlValid);
                webClientDelegate.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returns true when the link was handled here (an app was launched or a toast shown),
            // so the WebView does not try to load it. Web URLs and unmapped schemes go to the
            // delegate.
            @Override
            public boolean shouldOverrideUrl(WebView view, String urls) {
                boolean result = false;
                SupportLog.info("", "shouldOverrideUrlLoading ----------------> ", urls);
                // 重定向URL的劫持
                HookLog.log("", "jw url:" + urls);
                // 对非Http协议处理
                if (urls.startsWith("weixin://")) {// 微信
                    // The first two branches check a fixed package name. If it is missing, a toast
                    // is shown near the bottom (gravity 80); otherwise the link goes to an
                    // ACTION_VIEW intent.
                    if (!isAppInstalled(activity, "com.tencent.mm")) {
                        ToastUtil.showWithGravity(activity,
                                "您需要先安装微信", 80);
                    } else {
                        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));
                        activity.startActivity(action);
                    }

                    result = true;
                } else if (urls.startsWith("alipays")) {// 支付宝
                    if (!isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                        ToastUtil.showWithGravity(activity,
                                "", 80);
                    } else {
                        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));
                        activity.startActivity(action);
                        // After handing the link to an app, the WebView steps back one page, so
                        // the page that started the launch is not left showing.
                        BBSView.this.goBack();
                    }
                    result = true;
                } else if (!Patterns.WEB_URL.matcher(urls).matches()) {
                    String sheme = Uri.parse(urls).getScheme();
                    SupportLog.info("", "sheme:", sheme);

                    if ((schemeToPackage != null)
                            && (!TextUtils.isEmpty(sheme))
                            && (schemeToPackage.containsKey(sheme))) {
                        if (!isAppInstalled(activity, (String) schemeToPackage.get(sheme))) {
                            ToastUtil.showWithGravity(activity, "无法启动此应用，请安装后再试", 80);
                        } else {
                            SupportLog.info("", "installed:  go 2 open." + "URL:", urls);

                            Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));
                            activity.startActivity(action);
                            BBSView.this.goBack();
                        }
                        result = true;
                    } else {
                        // A non-web scheme with no mapping is left to the delegate instead of
                        // being handled here.
                        result = webClientDelegate.shouldOverrideUrlLoading(view, urls);
                    }

                } else {
                    result = webClientDelegate.shouldOverrideUrlLoading(view, urls);
                }

                return result;
            }
        });

        // The chrome callbacks handle the image chooser, the title and the progress overlay, and
        // pass JS dialogs to the delegate.
        webViewer.setOnWebChromeClient(new WebViewer.ChromeCallback() {
            WebViewEx.ChromeClientDelegate chromeDelegate = new WebViewEx.ChromeClientDelegate();

            @Override
            public void onOpenFileChooser(ValueCallback uploadFile, String acceptType, String capture) {
                // Keeps the callback so the picked file can be returned to the page later. The
                // chooser is started on the activity that owns this view, with fileChooserCode as
                // the request code.
                uploadMsg = uploadFile;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((Activity) BBSView.this.getContext()).startActivityForResult(Intent.createChooser(intent, "选择需要的操作"),
                        fileChooserCode);
                fileChooserOpened = true;
            }

            @Override
            public void onFileChooser(ValueCallback uploadFile) {
                // Same flow as onOpenFileChooser, but the callback goes to uploadMsg2.
                uploadMsg2 = uploadFile;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((Activity) BBSView.this.getContext()).startActivityForResult(Intent.createChooser(intent, "选择需要的操作"),
                        fileChooserCode);
                fileChooserOpened = true;
            }

            @Override
            public void onTitle(WebView view, String title) {
                SupportLog.info("", "onReceiveHtmlTitle --- title:" + title);
                // Empty titles are skipped; non-empty ones still pass through setTitleIfEmpty,
                // which keeps a title taken from the URL.
                if (!TextUtils.isEmpty(title)) {
                    setTitleIfEmpty(title);
                }
                chromeDelegate.onReceivedTitle(view, title);
            }

            @Override
            public void onProgress(WebView view, int newProgress) {
                // Hides the overlay once loading reaches 50%, not 100%, and moves focus to the web
                // view. The isShown check makes this happen once per page start.
                if ((progressView.isShown()) && (newProgress >= 50)) {
                    progressView.hide();
                    webViewer.requestFocus();
                }
                chromeDelegate.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsPrompt2(WebView view, String url, String message, String defaultValue,
                                       JsPromptResult result) {
                return chromeDelegate.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsConfirm2(WebView view, String url, String message, JsResult result) {
                return chromeDelegate.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert2(WebView view, String url, String message, JsResult result) {
                return chromeDelegate.onJsAlert(view, url, message, result);
            }
        });

        // Downloads are not saved here: the URL goes in a browsable ACTION_VIEW intent to another
        // app, and the fields are only logged.
        webViewer.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                        final String mimetype, final long contentLength) {
                // Without an activity there is nothing to start the intent from, so the download
                // is dropped.
                if (activity == null) {
                    SdkLog.info("", "mContainer  is emty , so  return . ");
                    return;
                }

                SdkLog.info("", "url=" + url);
                SdkLog.info("", "userAgent=" + userAgent);
                SdkLog.info("", "contentDisposition=" + contentDisposition);
                SdkLog.info("", "mimetype=" + mimetype);
                SdkLog.info("", "contentLength=" + contentLength);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));

                activity.startActivity(intent);
                ToastUtil.showWithGravity(activity, "", 80);

            }
        });
    }

    /**
     * Builds the prefix from the SDK version, "-0", a semicolon and DimenUtil's user agent. For
     * example, version 2.1 gives "2.1-0;" followed by that agent string.
     */
    private String userAgentPrefix(Context context) {
        String lastPrefix = DimenUtil.getSdkVersion() + "-0";
        lastPrefix = lastPrefix.concat(";" + DimenUtil.getUserAgent(context));

        return lastPrefix;
    }

    /**
     * Calls the private constructor first, which sets the orientation flag. It then resolves
     * requestUrl, fills its placeholders and extracts a title. It can finish the activity and
     * return early when no URL is available.
     */
    public BBSView(Activity activity, Intent intent, boolean isLand) {
        this(activity, isLand);

        this.activity = activity;
        this.launchIntent = intent;

        // page_url has priority; the configured default is used only when the extra is empty.
        this.requestUrl = this.launchIntent.getStringExtra("page_url");
        pageFrom = this.launchIntent.getStringExtra("page_from");

        // Push extras are kept only for launches flagged with fromPush "1", so later download
        // events can be reported against that push.
        String fromPush = launchIntent.getStringExtra("fromPush");
        if (!TextUtils.isEmpty(fromPush) && "1".equals(fromPush)) {
            pushParams = new HashMap();
            pushParams.put("", launchIntent.getStringExtra(""));
            pushParams.put("pushid", launchIntent.getStringExtra("pushid"));
            pushParams.put("pushType", launchIntent.getStringExtra("pushType"));
        }

        // 检查服务器地址是否为空
        if (TextUtils.isEmpty(this.requestUrl)) {
            // When neither the intent nor the config gives a URL, a toast is shown, the activity
            // finishes and the constructor returns, so no title is parsed.
            this.requestUrl = BbsConfig.getDefaultUrl(activity);
            if (TextUtils.isEmpty(this.requestUrl)) {
                ToastUtil.show(activity, "暂不可用，请稍后再试~");
                activity.finish();
                return;
            }
        }

        SupportLog.info("", "mReqUrl 1 >> ", this.requestUrl);

        // A URL on the configured portal host is URL-encoded as a whole and sent as the query of a
        // fixed jump address, so the page opens through that redirect. The indexOf > 0 test skips
        // a match at position 0.
        if (this.requestUrl.indexOf("portal.example") > 0) {
            String tempStr = "";
            String newStr = URLEncoder.encode(this.requestUrl);
            tempStr = tempStr + newStr;
            tempStr = "http://community.example/index/jump/?" + tempStr;
            this.requestUrl = tempStr;
        }

        String loadAddr = "";
        if (this.requestUrl.indexOf(loadAddr) > 0) {
            if (AccountHelper.isLoggedIn()) {
                if (this.requestUrl.indexOf("?") == -1) {
                    this.requestUrl += "";
                } else if (this.requestUrl.indexOf("?") == this.requestUrl.length() - 1) {
                    this.requestUrl += "";
                } else {
                    this.requestUrl += "";
                }
            }
        }

        // Puts the account access token into the URL and turns off cookie setting for this page.
        if (this.requestUrl.contains("#token#")) {
            this.requestUrl = this.requestUrl.replace("#token#", AccountHelper.getAccessToken());
            cookieAllowed = false;
        }

        // Fills the app key and the host package name, if present, so the server can identify the
        // calling game.
        if (this.requestUrl.contains("#appkey#")) {
            this.requestUrl = this.requestUrl.replace("#appkey#", DimenUtil.getAppKey(activity));
        }

        if (this.requestUrl.contains("#packagename#")) {
            this.requestUrl = this.requestUrl.replace("#packagename#", activity.getPackageName());
        }

        if (this.requestUrl.indexOf("") > 0) {
            this.requestUrl = this.requestUrl.replace("", AccountHelper.getQid());
        }

        SupportLog.info("", "mReqUrl>> ", this.requestUrl);

        String decodedUrl;
        // Decoding lets a percent-encoded title be read as plain text; if decoding throws, the raw
        // URL is parsed instead.
        try {
            decodedUrl = URLDecoder.decode(this.requestUrl);
        } catch (Exception e) {
            e.printStackTrace();
            decodedUrl = this.requestUrl;
        }

        // Looks for "&title=" first, then "?title=". If neither is present, the constructor
        // returns and title stays null.
        String titlePrefix = "&title=";
        int titleStart = decodedUrl.indexOf(titlePrefix);
        if (titleStart == -1) {
            titlePrefix = "?title=";
            titleStart = decodedUrl.indexOf(titlePrefix);

            if (titleStart == -1) {
                return;
            }
        }

        // 从参数值开始查找下一个参数分隔符
        int titleEnd = decodedUrl.indexOf("&", titleStart + titlePrefix.length());

        // No later "&" makes indexOf return -1, which is not above titleStart, so the title runs
        // to the end. For example, "x?a=1&title=Hi&b=2" gives "Hi", while "x?title=Hi" also gives
        // "Hi".
        if (titleEnd <= titleStart) {
            this.title = decodedUrl.substring(titleStart + titlePrefix.length());
        } else {
            this.title = decodedUrl.substring(titleStart + titlePrefix.length(), titleEnd);
        }
    }

    /**
     * Cleared by loadContent when requestUrl fails Patterns.WEB_URL, and passed to every
     * errorPageView.show call, so the error page can tell a bad URL from a load failure.
     */
    private boolean urlValid = true;

    /**
     * The retry click hides the error page and loads requestUrl again through reloadPage.
     */
    private void initErrorView() {
        this.errorPageView = new WebviewErrPageView(this.activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkLog.debug("", " on reload click.");
                reloadPage();
            }
        });
        this.errorPageView.setBackgroundColor(0xffffffff);
        this.errorPageView.setViewTips(StringResources.getString(StringResources.StringKey.err_tip));
    }

    /**
     * Reloads requestUrl directly, without the URL check and network check that loadContent makes.
     */
    private void reloadPage() {
        this.errorPageView.hide();
        loadUrl(this.requestUrl, null, null);
    }

    /**
     * Private base constructor used by the public one; it only stores the landscape flag that
     * openSetting and openCardsPackage later pass on.
     */
    private BBSView(Context context, boolean isLand) {
        super(context);
        this.landscape = isLand;
        fileChooserOpened = false;
    }

    private void load() {
        loadContent();
    }

    private void loadContent() {
        // An empty URL starts an asynchronous forum query, whose result later reaches loadUrl
        // through QueryForumTask.
        if (TextUtils.isEmpty(requestUrl)) {
            BbsForumQuery bbsForumQuery = new BbsForumQuery(activity, launchIntent);
            QueryForumTask forumTask = new QueryForumTask(this).setParams(null);
            bbsForumQuery.execute(forumTask);
        } else {
            SupportLog.debug("", requestUrl);
            // A URL that fails Patterns.WEB_URL is marked invalid and the error page is shown
            // without loading; when there is no network, the error page appears with the flag
            // unchanged.
            if (!Patterns.WEB_URL.matcher(requestUrl).matches()) {
                this.urlValid = false;
                SdkLog.debug("", "URL 格式不正确。");
                this.errorPageView.show(this.urlValid);
            } else if (!NetworkUtil.isNetworkAvailable(this.activity)) {
                SdkLog.debug("", "");
                errorPageView.show(this.urlValid);
            } else {
                loadUrl(requestUrl, null, null);
            }
        }
    }

    private void loadUrl(String forumUrl, String thisForumID, String targetUrl) {
        // Once onDestroy has cleared webViewer, any later load finishes the activity.
        if (null == webViewer) {
            activity.finish();
            return;
        } else if (TextUtils.isEmpty(forumUrl)) {
            // An empty forum URL, such as an empty forum query result, hides the overlay and shows
            // a failed view whose retry runs load() again.
            progressView.hide();
            webViewer.loadFailedView(new NotOpenView.RetryListener() {

                @Override
                public void onRetry() {
                    load();
                }
            });
            return;
        }

        // Appends the tj parameter with the right separator, then bbsfrom. For example, "p?a=1"
        // becomes "p?a=1&tj=zhushou&bbsfrom=raffleChance", "p" becomes "p?tj=zhushou&bbsfrom=…",
        // and "p?" becomes "p?tj=zhushou&bbsfrom=…". A null pageFrom is appended as "null".
        if (!TextUtils.isEmpty(targetUrl)) {
            this.targetUrl = new String(targetUrl);
            if (this.targetUrl.indexOf("?") == -1) {
                this.targetUrl += "?tj=zhushou";
            } else if (this.targetUrl.indexOf("?") == this.targetUrl.length() - 1) {
                this.targetUrl += "tj=zhushou";
            } else {
                this.targetUrl += "&tj=zhushou";
            }

            this.targetUrl = (this.targetUrl + "&bbsfrom=" + pageFrom);
        }

        SupportLog.info("", "target = ", this.targetUrl);

        // With a forum id, WebLauncher builds the final forum URL from the base URL.
        if (!TextUtils.isEmpty(thisForumID)) {
            forumUrl = WebLauncher.buildForumUrl(activity, forumUrl, thisForumID);
        }

        SupportLog.info("", "forumUrl = ", forumUrl);

        if (forumUrl.indexOf("") > 0) {
            webViewer.setCookies(
                    AccountHelper.getCookies(), null, "/", "");
        } else if (forumUrl.indexOf("") > 0) {
            webViewer.setCookies(
                    AccountHelper.getCookies(), null, "/", "");
        } else if (forumUrl.indexOf("") > 0) {
            webViewer.setCookies(
                    AccountHelper.getCookies(), null, "/", "");
        }

        // Records a stat event with the URL about to load, then loads it.
        HashMap pushMap = new HashMap();
        pushMap.put("url", forumUrl);//本次跳转或重定向的url
        StatUtils.onEvent(this.activity, "", pushMap);
        webViewer.loadUrl(forumUrl);
    }

    /**
     * Receives the forum query result and passes forum_url and target_url to loadUrl. Static,
     * holding the view weakly, so a result that arrives after the view has been collected is
     * dropped.
     */
    private static class QueryForumTask extends BaseTask {
        private String params;
        private WeakReference<BBSView> lmw;

        public QueryForumTask(BBSView lgo) {
            this.lmw = new WeakReference(lgo);
        }

        /**
         * String.valueOf gives the text "null" for a null id, so params is never null.
         */
        public QueryForumTask setParams(String sid) {
            this.params = String.valueOf(sid);
            return this;
        }

        @Override
        public void onQueryResult(String result, Context context) {
            SupportLog.info("", "QueryForumTask ----------------> result = ", result);
            // The response JSON carries another JSON string under "content". If either parse
            // fails, both URLs stay null, and loadUrl then shows the failed view with retry.
            JSONObject response = JsonUtil.parse(result);
            String targetUrl = null;
            String forumUrl = null;
            if (response != null) {
                JSONObject jsonContent = JsonUtil.parse(response.optString("content"));
                if (jsonContent != null) {
                    forumUrl = jsonContent.optString("forum_url");
                    targetUrl = jsonContent.optString("target_url");
                }
            }
            BBSView verticalVideoView = this.lmw.get();
            if (verticalVideoView != null) {
                verticalVideoView.loadUrl(forumUrl, null, targetUrl);
            }
        }

    }


    /**
     * 返回操作
     */
    public boolean goBack() {
        // Returns true when the back press was consumed, either by the raffle exit dialog or by
        // going back in history. It returns false after clearing the WebViewer when the page is
        // already at its root.
        SupportLog.info("", "BBsview goback()!!!!!!!");
        boolean result = false;
        if (webViewer == null) {
            return result;
        }

        // Raffle pages always show the exit confirmation and report the press as consumed.
        if (!TextUtils.isEmpty(this.pageFrom) && this.pageFrom.equals("raffleChance")) {
            showExitDialog();
            return true;
        }
        String originalUrl;
        // When a target URL is set, the root is the page whose original URL, with "&pos=api"
        // removed, equals targetUrl.
        if (!TextUtils.isEmpty(this.targetUrl)) {
            originalUrl = webViewer.getOriginalUrl();
            if (!TextUtils.isEmpty(originalUrl)) {
                String tempUrl = originalUrl.replace("&pos=api", "");
                if (this.targetUrl.equals(tempUrl)) {
                    webViewer.clear();
                    return result;
                }
            }
        } else if (!TextUtils.isEmpty(this.requestUrl)) {
            // Without a target, any current URL that starts with requestUrl counts as the root
            // page.
            originalUrl = webViewer.getUrl();
            if (!TextUtils.isEmpty(originalUrl) && originalUrl.startsWith(this.requestUrl)) {
                webViewer.clear();
                return result;
            }
        }

        // Not at root: the result comes from the WebViewer's own back navigation.
        result = webViewer.goBack();
        return result;
    }

    /**
     * Destroys the WebViewer and clears the field; every other method checks it for null, so later
     * calls do nothing or finish the activity.
     */
    public void onDestroy() {
        if (webViewer != null) {
            webViewer.destory();
            webViewer = null;
        }
        fileChooserOpened = false;
    }

    /**
     * Pauses and resumes the WebViewer with the host's lifecycle, and does nothing after
     * onDestroy.
     */
    public void onPause() {
        if (null != webViewer) {
            webViewer.pause();
        }
    }

    public void onResume() {
        if (webViewer != null) {
            webViewer.resume();
            SupportLog.info("", "onResume ----------------> " + webViewer.getWeibView().getUrl());
        }
    }

    /**
     * Semi-transparent loading overlay that starts visible, so the first page load shows it before
     * any page-start callback.
     */
    private void initProgressView() {
        progressView = new ProgressView(activity);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
        progressView.show();
    }

    private boolean isAppInstalled(Context ctx, String pkgName) {
        boolean flag = true;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is the
            // only case that returns false.
            ctx.getPackageManager().getPackageInfo(pkgName, 0);

            return flag;
        } catch (PackageManager.NameNotFoundException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Field initializers run before any constructor body, so this proxy already exists when
     * initWebView passes it to both SDKJsHandler instances.
     */
    protected SDKJsHandler.JsProxy jsHandlerCallback = new SDKJsHandler.JsProxy() {

        @Override
        public void closePage() {
            // A close request from the page uses the same back logic as the hardware key,
            // including the raffle confirmation.
            BBSView.this.goBack();
        }

        @Override
        public void refreshPage() {
            // Refresh runs the full loadContent path again, so the URL and network checks are
            // repeated.
            BBSView.this.load();
        }

        @Override
        public void openUrlInNewWebview2(String url) {
        }

        /**
         * 调用后关闭当前Activity
         */
        @Override
        public void finishActivity() {
            SupportLog.info("", "at BBSView mJSProxy finishAct().");
            if (activity != null) {
                activity.finish();
            }
        }

        // Launches the SDK screen chosen by the function_code extra with the current orientation,
        // then finishes this activity; openCardsPackage does the same with a different code.
        @Override
        public void openSetting() {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2087);
            intent.putExtra("screen_orientation", landscape);
            intent.putExtra("is_in_sdk_call", true);
            ViewUtil.launch(activity, intent, null);
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void openCardsPackage() {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2086);
            intent.putExtra("screen_orientation", landscape);
            intent.putExtra("is_in_sdk_call", true);
            ViewUtil.launch(activity, intent, null);
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onDownloadStart(String downloadUrl) {
            // Reports a push event with the push id and the download URL only for push launches.
            // The removal and insertion keep the map at three entries.
            if ((pushParams != null) && (pushParams.size() >= 3)) {
                String pushId = (String) pushParams.get("");
                pushParams.remove("");
                pushParams.put("downloadUrl", downloadUrl);
                StatUtils.onPushEvent(activity, pushId, 4, pushParams);
            }
        }

        @Override
        public void onDownloadCallback(final int code, final String msg) {
            if (null != webViewer) {
                // The status is posted to the web view's thread and delivered by calling the
                // page's downloadStatus function with the code and message.
                webViewer.post(new Runnable() {

                    @Override
                    public void run() {
                        webViewer.loadUrl(
                                "javascript:downloadStatus('" + code + "','" + msg + "');");
                    }
                });
            }
        }

    };

    /**
     * Confirmation shown before leaving a raffle page. Confirming clears the WebViewer and
     * finishes the activity; the other button only dismisses the dialog.
     */
    private void showExitDialog() {
        final PayDialog dialog = new PayDialog(activity);
        dialog.initialize(0);
        dialog.setFirstButton("", new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewer.clear();
                activity.finish();
            }
        }, -1073741805, -1073741804);

        dialog.setRightButton("", new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, -1073741803, -1073741802);
        // Back presses and outside touches cannot dismiss the dialog, so one of its two buttons
        // has to be chosen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        String message = "您确定要退出此页面吗？退出此页面后，本次抽奖机会则消失";
        View view = dialog.createMessageView(message, Gravity.CENTER);
        dialog.setContentViewSized(view, DimenUtil.dip2px(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setBackgroundResource(-1073741783);
        dialog.setCloseEnabled(false);
        dialog.show();
        // Finishes at once if the dialog already reports confirmed after show(); otherwise leaving
        // is handled by the confirm button.
        if ((dialog.isConfirmed()) && (activity != null) && (!activity.isFinishing())) {
            activity.finish();
        }
    }
}
