/*
 * The full-screen customer-service view. It has a title bar and two tabs: a web service page and a
 * feedback form, with overlays for a message thread and an image attachment on top. UI work is
 * serialized through a Handler on this view: message 4097 opens the thread view, 4098 handles
 * back, and 4099 shows an attachment. Submitting feedback runs MessageApi on a worker thread and
 * returns the result through that handler. handleBack closes the attachment first, then the thread
 * view, and finishes the activity only when neither was open. The web page's file-upload callbacks
 * are stored here for the host activity to complete.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.component.CustomTabView;
import com.qihoo.gamecenter.sdk.support.component.CustomTitleBar;
import com.qihoo.gamecenter.sdk.support.web.PageUrlProvider;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class CServiceMainLayout extends FrameLayout implements Handler.Callback {

    private Activity activity;
    private Intent intent;
    /**
     * Created on the constructing thread, so the worker thread in createFeedbackPage uses it to
     * get results back to the UI thread. It is also handed to MessageFlow.
     */
    private Handler handler;
    private boolean initialized = true;
    private int defaultTab = 0;

    private LinearLayout contentLayout;
    private CustomTitleBar titleBar;
    private CustomTabView tabView;
    private WebViewer webViewer;
    private ProgressView progressView;
    private ViewAttachmentLayout attachmentLayout;

    private MessageFlow messageFlow;

    private CustomTitleBar.OnBackPressedListener backListener = new CustomTitleBar.OnBackPressedListener() {
        @Override
        public void onBackPressed() {
            // The back press is routed through the handler instead of being handled inline, so it
            // goes through the same path as the other UI messages.
            handler.sendEmptyMessage(4098);
        }
    };

    public CServiceMainLayout(Activity activity, Intent intent) {
        super(activity);
        this.intent = intent;
        this.handler = new Handler(this);
        this.activity = activity;
        this.defaultTab = intent.getIntExtra("custom_service_default_tab", 0);

        initContentViews();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4098:
                boolean handled = handleBack();
                if (!handled) {
                    // Reached only when neither the attachment nor the thread view was open to
                    // close.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;

            case 4097:
                // msg.obj must be a MessageItem for 4097 and 4099, or the cast fails.
                MessageItem msgItem1 = (MessageItem) msg.obj;
                showMessageFlow(msgItem1);
                break;

            case 4099:
                MessageItem msgItem2 = (MessageItem) msg.obj;
                showAttachment(msgItem2);
                break;
        }
        return true;
    }

    private void initContentViews() {
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        addView(contentLayout);

        // 标题栏
        titleBar = new CustomTitleBar(activity);
        // The leading space in the title also appears in hideMessageFlow, which restores this
        // exact title.
        titleBar.setTitle(" Acme客服中心");
        titleBar.setOnBackPressedListener(backListener);

        contentLayout.addView(titleBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtil.dip2px(activity, 45)));

        FrameLayout mainLayout = new FrameLayout(activity);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        // The tabs: the service page and the feedback form; a sent question opens its thread.
        tabView = new CustomTabView(activity);
        // Zero height with weight 1 makes the tabs fill the space left under the 45 dp title bar.
        contentLayout.addView(tabView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        tabView.addTab(StringResources.getString(StringResources.StringKey.cservice_tab_service), mainLayout);
        tabView.addTab(StringResources.getString(StringResources.StringKey.cservice_tab_feedback), createFeedbackPage());
        tabView.setCurrentTab(defaultTab);

        // The web viewer is created before being added to mainLayout. Adding the progress view
        // afterwards puts it in front of the page.
        initWebViewer();
        mainLayout.addView(webViewer);

        initProgressView();
        mainLayout.addView(progressView);

        loadForumUrl();
    }

    private View createFeedbackPage() {
        FeedBackLayout feedback = new FeedBackLayout(activity);
        feedback.setOnFeedbackClickListener(new FeedBackLayout.OnFeedbackClickListener() {
            @Override
            public void onSubmit(final String contactText, final String questionText,
                    String extraInfo) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread, since MessageApi.submitQuestion is called from
                        // this worker thread. An id greater than 0 counts as success.
                        int tid = MessageApi.submitQuestion(activity, contactText, questionText);
                        if (tid > 0) {
                            MessageItem thread = new MessageItem();
                            thread.id = tid;
                            thread.content = questionText;
                            // On success, opens the thread view for the new question through
                            // message 4097. On failure, a toast is posted to the UI thread
                            // instead.
                            handler.sendMessage(handler.obtainMessage(4097, thread));
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(activity, StringResources.getString(
                                            StringResources.StringKey.cservice_msg_send_failure));
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        return feedback;
    }

    /**
     * Completed outside this class through the getters. uploadMsg comes from onOpenFileChooser and
     * uploadMsg2 from onFileChooser.
     */
    private ValueCallback uploadMsg;
    private ValueCallback uploadMsg2;

    public ValueCallback getUploadMsg() {
        return uploadMsg;
    }

    public ValueCallback getUploadMsg2() {
        return uploadMsg2;
    }

    public void setUploadMsg(ValueCallback v) {
        this.uploadMsg = v;
    }

    public void setUploadMsg2(ValueCallback v) {
        this.uploadMsg2 = v;
    }

    /**
     * Both chooser paths start their activity with this code. It stays 0 unless
     * setFileChooserActivityCode is called first.
     */
    private int fileChooserRequestCode;

    public void setFileChooserActivityCode(int fileChooserActivityCode) {
        this.fileChooserRequestCode = fileChooserActivityCode;
    }

    private void initWebViewer() {
        webViewer = new WebViewer(activity);
        webViewer.setBackgroundColor(0xffffffff);
        webViewer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        webViewer.setOnWebViewClient(new WebViewer.ClientCallback() {

            @Override
            public void onReceivedError2(WebView view, int errorCode, String description,
                                         String failingUrl) {

            }

            @Override
            public void onPageStarted2(WebView view, String url, Bitmap favicon) {
                progressView.show();
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                SupportLog.info("CServiceMainLayout", "shouldOverrideUrlLoading ----------------> ", url);
                return false;
            }

            @Override
            public void onPageFinished2(WebView view, String url) {

            }

        });

        webViewer.setOnWebChromeClient(new WebViewer.ChromeCallback() {
            @Override
            public void onTitle(WebView webView, String s) {

            }

            @Override
            public void onOpenFileChooser(ValueCallback vc, String acceptType, String capture) {
                uploadMsg = vc;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(i, "选择需要的操作"), fileChooserRequestCode);
            }

            @Override
            public void onFileChooser(ValueCallback vc) {
                uploadMsg2 = vc;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(i, "选择需要的操作"), fileChooserRequestCode);
            }

            @Override
            public void onProgress(WebView wv, int n) {
                // The overlay is hidden once loading reaches 50%, rather than waiting for the page
                // to finish.
                if (progressView.isShown() && n >= 50) {
                    progressView.hide();
                    webViewer.requestFocus();
                }
            }

            @Override
            public boolean onJsAlert2(WebView view, String s, String s2, JsResult
                    jsResult) {
                return false;
            }

            @Override
            public boolean onJsConfirm2(WebView view, String s, String s2, JsResult
                    jsResult) {
                return false;
            }

            @Override
            public boolean onJsPrompt2(WebView view, String s, String s2, String s3,
                                       JsPromptResult jsPromptResult) {
                return false;
            }
        });
    }

    /**
     * Builds the page URL from PageUrlProvider, falling back to a fixed page with the game key.
     * For the account type AccountHelper detects, a from parameter is added. For example, "a"
     * becomes "a?from=…", "a?" becomes "a?from=…", and "a?x=1" becomes "a?x=1&from=…". Account
     * cookies are set only when the URL contains the fixed domain suffix after its first
     * character.
     */
    private void loadForumUrl() {
        if (webViewer == null) {
            activity.finish();
            return;
        }
        String forumUrl = PageUrlProvider.getPageUrl(activity);
        if (AccountHelper.isQikuAccount()) {
            if(TextUtils.isEmpty(forumUrl)){
                forumUrl = "http://service.m.game.acme.example/index.html" + "?gkey=" + DimenUtil.getGameKey(activity) + "&from=qiku";
            } else {
                if(forumUrl.indexOf("?") == -1){
                    forumUrl += "?from=qiku";
                } else{
                    // to judge if it is the last char in the url string
                    if (forumUrl.indexOf("?") == forumUrl.length()-1){
                        forumUrl += "from=qiku";
                    }else{
                        forumUrl += "&from=qiku";
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(forumUrl)) {
                forumUrl = "http://service.m.game.acme.example/index.html" + "?gkey=" + DimenUtil.getGameKey(activity);
            }
        }
        SupportLog.info("CServiceMainLayout", "forumUrl = ", forumUrl);
        if(forumUrl.indexOf(".acme.example") > 0){
            webViewer.setCookies(AccountHelper.getCookies(), null, "/", ".acme.example");
        }
        webViewer.loadUrl(forumUrl);
    }

    private void initProgressView() {
        progressView = new ProgressView(activity);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(StringResources.getString(
                StringResources.StringKey.loading_tip));
        // Shown at once so the page area is covered until onProgress passes 50%.
        progressView.show();
    }

    /**
     * 展示消息列表
     */
    private void showMessageFlow(MessageItem item) {
        titleBar.setTitle(" 我的意见");
        tabView.getCurrentTab().indicator.deactivate();
        if (messageFlow == null) {
            messageFlow = new MessageFlow(activity,intent);
            messageFlow.setHandler(handler);
            addView(messageFlow, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT));
            messageFlow.setCurrentItem(item);
        } else {
            messageFlow.setCurrentItem(item);
            messageFlow.setVisibility(View.VISIBLE);
            bringChildToFront(messageFlow);
        }
        messageFlow.requestFocus();
        tabView.setVisibility(View.GONE);
    }

    /**
     * 隐藏消息列表
     */
    private boolean hideMessageFlow() {
        if (messageFlow != null && messageFlow.getVisibility() == View.VISIBLE) {
            bringChildToFront(contentLayout);

            messageFlow.reset();
            messageFlow.clearFocus();
            messageFlow.setVisibility(View.GONE);
            tabView.setVisibility(View.VISIBLE);
            titleBar.setTitle(" Acme客服中心");
            tabView.getCurrentTab().indicator.activate();

            DimenUtil.hideSoftInput(activity);
            return true;
        }
        return false;
    }

    public boolean handleBack() {
        if (attachmentLayout != null) {
            dismissAttachment();
            return true;
        }

        return hideMessageFlow();
    }

    /**
     * 隐藏查看图片效果
     */
    private void dismissAttachment() {
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(300);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeView(attachmentLayout);
                attachmentLayout = null;
            }
        });
        attachmentLayout.startAnimation(alpha);
    }

    /**
     * 展现查看图片效果
     */
    private void showAttachment(MessageItem item) {
        attachmentLayout = new ViewAttachmentLayout(activity);
        attachmentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAttachment();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        lp.topMargin = DimenUtil.dip2px(activity, 38.0f);
        addView(attachmentLayout, lp);

        attachmentLayout.setImage(item.attachment);

        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(300);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        attachmentLayout.startAnimation(alpha);
    }

}
