/*
 * Shows a web page in a centred popup with a fixed aspect ratio over a translucent backdrop. The
 * popup has a title header, a close button, a loading overlay and a network-error panel, plus an
 * optional bottom bar that slides away as the user scrolls down. The constructor parses the title
 * from the url and appends orientation and app-key parameters. show then builds the views, and
 * initWebView starts loading once the login state has been synced. WebView callbacks drive the
 * overlay, the error panel and the bottom bar, while the JavaScript bridge proxy lets the page
 * open new pages, go back or finish the host Activity. The context is cast to Activity in several
 * places, so it must be one.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.WebCookieManager;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStateSync;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.net.URLDecoder;
import java.util.HashMap;

@SuppressLint("NewApi")
public class BulletinDetailWindow extends RelativeLayout {

    private ImageView closeButton;

    private ProgressView loadingView;

    private BulletinWebView webView;

    private BulletinDetailBottomBar bottomBar;

    private TextView refreshText;
    private LinearLayout errorLayout;

    /**
     * Size in pixels of the popup frame, computed in buildLayout and reused by createContentView
     * to size the web area beside or below the header.
     */
    private int frameWidth;

    private int frameHeight;

    /**
     * True only while the latest touch event on the WebView was ACTION_MOVE; the scroll listener
     * ignores scrolls otherwise, so a fling continuing after the finger lifts does not toggle the
     * bottom bar.
     */
    private boolean isTouching = false;

    /**
     * Page address; after construction it also carries the islandscape and appkey query
     * parameters, and it is the address that is loaded and reloaded.
     */
    private String url = null;

    /**
     * When true no bottom bar is created, so every bottom-bar show or hide call does nothing.
     */
    private boolean isVisibleFlag = false;

    private boolean isLandscape = false;

    private Context context;

    private String gameKey;
    private String channel;

    private String sessionId;
    /**
     * Title parsed from the url's title parameter in the constructor, or null when there is none;
     * shown in the header.
     */
    String title = null;

    /**
     * Toggles the bottom bar from the vertical scroll direction, but only while a finger is
     * dragging.
     */
    private BulletinWebView.ScrollListener scrollListener = new BulletinWebView.ScrollListener() {

        @Override
        public void onScrolled(int l, int t, int oldl, int oldt) {

            if (isTouching) {
                // Largest scroll offset: content height scaled to the current zoom minus the
                // visible height, e.g. 2000 content px at scale 1.5 in a 1000 px view gives 2000.
                float maxContentHeight = webView.getContentHeight() * webView.getScale() - webView.getHeight();
                // Moving down by more than one pixel, or reaching the bottom, hides the bar;
                // moving up by more than one pixel, or being at the top, shows it. A one-pixel
                // change such as oldt 100 to t 101 leaves it as it is.
                if ((t > (oldt + 1) && t > 0) || t >= maxContentHeight) {
                    hideBottomBar();
                } else if ((t < (oldt - 1)) || t <= 0) {
                    showBottomBar();
                }
            }
        }
    };

    private android.view.View.OnClickListener closeClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Reports the close as a button close (code 0), then finishes the host Activity.
            if (v == closeButton) {
                closeWindow(0);
                ((Activity) context).finish();
            }
        }
    };

    /**
     * Event parameters shared by the show, reload and close events; closeWindow adds a closeFrom
     * entry that stays in the map for any later event.
     */
    HashMap reportParams = new HashMap();

    public BulletinDetailWindow(Context context, String gameKey, String channel, String sessionId, String url,
                                boolean isVisibleFlag, boolean isLandscape, String from) {

        super(context);

        this.context = context;

        this.gameKey = gameKey;

        this.channel = channel;

        this.sessionId = sessionId;

        this.url = url;

        this.isVisibleFlag = isVisibleFlag;

        this.isLandscape = isLandscape;

        // The title is read from the decoded url before appendQueryParams changes it; a null url
        // is treated as empty, so no title is found.
        String tempUrl = URLDecoder.decode(this.url == null ? "" : this.url);

        // Both prefixes are seven characters long, so the same offset skips either one. Example:
        // decoded "p?a=1&title=Cup&b=2" gives start at "&title=" and end at the next "&", so the
        // title is "Cup"; with no following "&" the rest of the string is taken.
        int start = tempUrl.indexOf("&title=");
        if (start == -1) {
            start = tempUrl.indexOf("?title=");
        }
        if (start != -1) {
            int end = tempUrl.indexOf("&", start);
            if (end > start) {
                // 从url中获取标题
                title = tempUrl.substring(start + "&title=".length(), end);
            } else {
                title = tempUrl.substring(start + "&title=".length());
            }
        }

        // The reported url includes the appended parameters, because it is stored after
        // appendQueryParams.
        appendQueryParams(context);
        reportParams.put("from", from);
        reportParams.put("url", this.url);
    }

    /**
     * Chooses "?" or "&" by whether the url already has a query, e.g. ".../p" becomes
     * ".../p?islandscape=false&appkey=K" for portrait and app key K. Empty or null urls are left
     * untouched.
     */
    private void appendQueryParams(Context context) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.indexOf("?") == -1) {
            url += "?islandscape=" + isLandscape + "&appkey=" + DimenUtil.getAppKey(context);
        } else {
            url += "&islandscape=" + isLandscape + "&appkey=" + DimenUtil.getAppKey(context);
        }
    }

    /**
     * Recycles the bottom bar, clears web data and all cookies, then stops and destroys the
     * WebView; the WebView must not be used after this.
     */
    public void release() {

        if (bottomBar != null) {
            bottomBar.recycleHeader();
            bottomBar = null;
        }
        WebCookieManager.clearWebData(webView);
        WebCookieManager.clearAllCookies(getContext());
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    /**
     * Steps back in the WebView history and returns true; returns false when there is no history
     * or no WebView yet, leaving the back key to the caller.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Callbacks invoked by the page through the SDKJsHandler bridge registered as QhSDKWebView;
     * refreshPage, onDownloadStart, openSetting and openCardsPackage do nothing here.
     */
    protected SDKJsHandler.JsProxy mJSProxy = new SDKJsHandler.JsProxy() {

        @Override
        public void refreshPage() {
        }

        @Override
        public void onDownloadStart(String url) {

        }

        @Override
        public void openUrlInNewWebview2(String url2) {

            SupportLog.info("BulletinDetailWindow", "openUrlInNewWebview url:" + url2);
            if (context == null || TextUtils.isEmpty(url2)) {
                return;
            }

            // Opens the address in a separate SDK page via ViewUtil.launch, passing the current
            // orientation; a null context or empty url is ignored.
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            intent.putExtra("screen_orientation", isLandscape);
            intent.putExtra("page_url", url2);
            intent.putExtra("page_from", "activity");
            intent.putExtra("is_in_sdk_call", true);

            ViewUtil.launch(context, intent, null);
        }

        @Override
        public void finishActivity() {

            SupportLog.info("BulletinDetailWindow",
                    "at BulletinDetailWindow mJSProxy finishAct().");
            if (null != context) {
                ((Activity) context).finish();
            }
        }

        @Override
        public void onDownloadCallback(final int status, final String url) {

            if (webView != null) {
                // WebView methods must run on the UI thread, so the call into the page's
                // downloadStatus function is posted to the WebView. Status and url are placed
                // between single quotes exactly as given.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:downloadStatus('" + status + "','" + url + "');");
                    }
                });
            }
        }

        @Override
        public void openSetting() {
        }

        @Override
        public void closePage() {
            // Goes back one entry in the page history rather than closing the window.
            webView.goBack();
        }

        @Override
        public void openCardsPackage() {


        }
    };

    private StateDrawableBinder styleHelper = null;

    /**
     * The frame size comes from getWidth and getHeight, so this must run after the window has been
     * laid out. It then logs a show event with reportParams.
     */
    public void show() {

        buildLayout(getContext());

        StatUtils.onEvent(context, "360sdk_activity_report_activity_show", reportParams);
    }

    private void buildLayout(Context context) {

        int w = getWidth();

        int h = getHeight();
        SupportLog.info("BulletinDetailWindow", "new w = ", w, " h = ", h);
        // Translucent black backdrop around the frame.
        setBackgroundDrawable(new ColorDrawable(0x40000000));

        RelativeLayout contentView = new RelativeLayout(context);

        int margin = DimenUtil.dip2px(context, 10);

        // Width leaves a 10 dp margin on each side; height then follows the fixed ratio 640:990 in
        // portrait or 1000:610 in landscape.
        frameWidth = w - margin * 2;

        int hs = 990;
        int ws = 640;
        if (isLandscape) {
            hs = 610;
            ws = 1000;
        }

        frameHeight = frameWidth * hs / ws;

        int limitHeight = h - DimenUtil.dip2px(context, 40);
        // If the ratio height exceeds the screen height less 40 dp, the height is capped and the
        // width is recomputed from the ratio. Landscape example, 1920x1080 px at density 3: margin
        // 30, width 1860, height 1860*610/1000 = 1134. The limit is 1080-120 = 960, so the height
        // is 960 and the width is (int)(1000/610*960) = 1573.
        if (frameHeight > limitHeight) {
            frameHeight = limitHeight;
            frameWidth = (int) ((float) ws / hs * frameHeight);
        }
        SupportLog.info("BulletinDetailWindow", "frame width = ", frameWidth, " frame height = ", frameHeight);

        LayoutParams params = new LayoutParams(frameWidth, frameHeight);

        // Centres the frame vertically by margin; the rule below centres it horizontally. Portrait
        // example, 1080x1920 at density 3: width 1020, height 1020*990/640 = 1577, which is under
        // the 1800 limit, so the top margin is (1920-1577)/2 = 171.
        params.topMargin = (h - frameHeight) / 2;

        params.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);

        contentView.setLayoutParams(params);

        contentView.addView(createContentView(context));

        addView(contentView);
    }

    /**
     * Builds the header and web area side by side in landscape, with the header as a strip on the
     * left, or stacked in portrait, with the header on top.
     */
    private View createContentView(Context context) {

        // create whole layout
        LinearLayout linearLayout = new LinearLayout(context);
        if (isLandscape) {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }
        linearLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linearLayout.setBackgroundColor(Color.TRANSPARENT);

        // Must be set before createErrorView runs below, since it styles the error icon.
        styleHelper = StateDrawableBinder.getInstance(getContext());

        // title bar
        int headerHeight = DimenUtil.dip2px(context, 41);

        RelativeLayout headerBar = new RelativeLayout(context);
        if (isLandscape) {
            headerBar.setLayoutParams(new LinearLayout.LayoutParams(
                    headerHeight, LayoutParams.MATCH_PARENT));
            styleHelper.setBackground(headerBar, 12583067);
        } else {
            headerBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, headerHeight));
            styleHelper.setBackground(headerBar, 12583068);
        }

        // Local view that shadows the title field; this.title is the parsed text.
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setPadding(DimenUtil.dip2px(context, 10), 0, DimenUtil.dip2px(context, 10), 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

        LayoutParams titleParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titleParam);

        title.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(this.title)) {
            title.setText(this.title);
        }

        closeButton = new ImageView(context);

        LayoutParams buttonParams = new LayoutParams(
                DimenUtil.dip2px(context, 40), DimenUtil.dip2px(context, 40));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        styleHelper.bind(closeButton, 4194457, 4194458, 4194457);
        closeButton.setLayoutParams(buttonParams);

        closeButton.setOnClickListener(closeClickListener);

        // Two-pixel translucent white divider at the bottom of the header.
        LinearLayout nacline = new LinearLayout(context);
        LayoutParams naclinelp;
        if (isLandscape) {
            naclinelp = new LayoutParams(2,
                    LayoutParams.MATCH_PARENT);
        } else {
            naclinelp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 2);
        }
        naclinelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nacline.setLayoutParams(naclinelp);
        nacline.setBackgroundColor(0x10ffffff);

        headerBar.addView(title);
        headerBar.addView(closeButton);
        headerBar.addView(nacline);

        // web frame
        RelativeLayout webviewFrame = new RelativeLayout(context);
        FrameLayout.LayoutParams lp;
        // The web area gets what the header leaves: frame width minus header width in landscape,
        // frame height minus header height in portrait.
        if (isLandscape) {
            lp = new FrameLayout.LayoutParams(frameWidth - headerHeight, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, frameHeight - headerHeight);
        }

        webviewFrame.setLayoutParams(lp);
        webviewFrame.setBackgroundColor(0xff2d2d39);

        // webframelayout
        FrameLayout webFrameLayout = new FrameLayout(context);
        webFrameLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Child order sets stacking: the WebView at the bottom, the error panel over it, and the
        // loading overlay on top of both.
        initWebView(context);
        webFrameLayout.addView(webView);

        View errorView = createErrorView(context);
        webFrameLayout.addView(errorView);

        initLoadingView(context);
        webFrameLayout.addView(this.loadingView);

        webviewFrame.addView(webFrameLayout);
        // The bottom bar overlays the bottom of the web area and is built only when isVisibleFlag
        // is false; it receives the host Activity's intent.
        if (!isVisibleFlag) {
            bottomBar = new BulletinDetailBottomBar(context, ((Activity) context).getIntent());
            LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            barParams.addRule(ALIGN_PARENT_BOTTOM);
            webviewFrame.addView(bottomBar, barParams);
        }

        linearLayout.addView(headerBar);
        linearLayout.addView(webviewFrame);

        return linearLayout;
    }

    /**
     * The overlay starts visible; the progress, finish and error callbacks hide it and
     * onPageStarted shows it again.
     */
    private void initLoadingView(Context context) {
        loadingView = new ProgressView(context);
        loadingView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        loadingView.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
        loadingView.show();
    }

    /**
     * 创建页面加载失败时的页面
     *
     * @param context
     * @return
     */
    private View createErrorView(Context context) {
        // Full-size panel laid over the WebView and hidden until a load error; its refresh link
        // reloads the url and swaps the WebView back in.
        errorLayout = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(layoutParams);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));

        ImageView errorIcon = new ImageView(context);
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
                DimenUtil.dip2px(context, 50), DimenUtil.dip2px(context, 50));
        errorIcon.setLayoutParams(imgLp);
        errorIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        styleHelper.setBackground(errorIcon, 67109015);

        TextView msgText = new TextView(context);
        LinearLayout.LayoutParams text1Lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        msgText.setLayoutParams(text1Lp);
        msgText.setTextColor(Color.BLACK);
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.errorText);
        msgText.setText("网络异常，等会儿再试吧");

        errorLayout.addView(errorIcon);
        errorLayout.addView(msgText);

        refreshText = new TextView(context);
        LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text2Lp.topMargin = ViewUtil.dpToPx(context, 10);
        refreshText.setLayoutParams(text2Lp);
        refreshText.setTextColor(Color.BLACK);
        refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.refreshText);
        refreshText.setText(Html.fromHtml("<u>点击此处刷新</u>"));
        refreshText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // showWebView runs even when reloadPage finds no url to load.
                reloadPage();
                showWebView();
            }
        });
        errorLayout.addView(refreshText);

        errorLayout.setVisibility(View.GONE);
        return errorLayout;
    }

    /**
     * Creates and configures the WebView, registers the two JavaScript bridges, hooks up scroll
     * and touch tracking and the page clients, then starts loading.
     */
    private void initWebView(Context context) {
        webView = new BulletinWebView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);

        WebSettings or = webView.getSettings();

        or.setJavaScriptEnabled(true);
        or.setDomStorageEnabled(true);
        or.setDatabaseEnabled(true);
        or.setAppCacheEnabled(true);
        or.setAllowFileAccess(false);
        or.setAppCacheMaxSize(8 * 1024 * 1024);
        or.setAppCachePath(context.getDir("sdkWebCaches", 0).getPath());

        or.setCacheMode(WebSettings.LOAD_DEFAULT);
        or.setDomStorageEnabled(true);
        or.setDatabaseEnabled(true);
        or.setDatabasePath(context.getDir("sdkWebDatabases", 0).getPath());

        or.setSavePassword(false);
        or.setSaveFormData(false);
        or.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.addJavascriptInterface(new SDKJsHandler(webView, mJSProxy), "QhSDKWebView");
        webView.addJavascriptInterface(new SDKUserCenterJsHandler(webView), "ucenterWebview");

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setScrollListener(scrollListener);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);

        // Only ACTION_MOVE marks a drag in progress; any other action, including DOWN and UP,
        // clears it. Returning false lets the WebView still handle every touch.
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    isTouching = true;
                } else {
                    isTouching = false;
                }

                return false;
            }
        });

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // Loading waits for the login state sync, and its callback loads the url whether or not
        // the sync succeeded.
        LoginStateSync.sync(webView, url, new LoginStateSync.Listener() {
            @Override
            public void onStateSynced(boolean success) {
                SupportLog.info("BulletinDetailWindow", "login state synced: ", success);
                WebCookieManager.loadUrl(webView, url);
            }
        });
    }

    /**
     * Hides the loading overlay once progress reaches 30 percent, before the page finishes, and
     * gives the WebView focus.
     */
    private class ProgressChromeClient extends WebViewEx.ChromeClientDelegate {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (loadingView.isShown() && newProgress >= 30) {
                loadingView.hide();
                webView.requestFocus();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class PageWebViewClient extends WebViewEx.WebClientDelegate {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            view.stopLoading();
            loadingView.hide();
            BulletinDetailWindow.this.showErrorView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page shows the loading overlay and brings the bottom bar back.
            loadingView.show();
            showBottomBar();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SupportLog.info("BulletinDetailWindow", "onPageFinished.");
            loadingView.hide();
            super.onPageFinished(view, url);
        }
    }

    /**
     * Shared by hideBottomBar and showBottomBar. isAnimating blocks a new slide until the current
     * animation's end callback clears it, so toggles requested meanwhile are dropped.
     * isBottomBarHidden records the state both methods check, so repeated calls in the same
     * direction do nothing.
     */
    private boolean isAnimating = false;
    private boolean isBottomBarHidden = false;

    private void hideBottomBar() {
        if (bottomBar != null && !isAnimating && !isBottomBarHidden) {
            isAnimating = true;
            Animation anim = createHideAnimation();

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    isAnimating = false;
                }
            });
            // Visibility and the hidden flag change right after the slide starts, not when it
            // ends.
            bottomBar.startAnimation(anim);

            bottomBar.setVisibility(View.GONE);

            isBottomBarHidden = true;
        }
    }

    private void showBottomBar() {
        if (bottomBar != null && !isAnimating && isBottomBarHidden) {
            isAnimating = true;
            Animation anim = createShowAnimation();

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    isAnimating = false;
                }
            });
            bottomBar.startAnimation(anim);

            bottomBar.setVisibility(View.VISIBLE);

            isBottomBarHidden = false;
        }
    }

    /**
     * Slides the bar from its own position down by its full height over 200 ms, slowing toward the
     * end; createShowAnimation runs the reverse path.
     */
    private Animation createHideAnimation() {
        Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private Animation createShowAnimation() {
        Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    /**
     * Reloads the stored url, which includes the appended parameters, and logs a reload event;
     * with an empty url nothing is loaded or logged.
     */
    private void reloadPage() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            StatUtils.onEvent(context, "360sdk_activity_report_activity_reload", reportParams);
        }
    }

    /**
     * Reports how the window was closed: 0 for the close button, anything else for the back key.
     */
    public void closeWindow(int from) {
        if (0 == from) {
            reportParams.put("closeFrom", "X按钮关闭");
        } else {
            reportParams.put("closeFrom", "返回键");
        }

        // The closeFrom entry stays in reportParams after the event is sent.
        StatUtils.onEvent(context, "360sdk_activity_report_activity_close", reportParams);
    }

    /**
     * The error panel and WebView visibilities are switched together; the loading overlay is
     * managed separately.
     */
    private void showErrorView() {
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }
}
