/*
 * Builds, in code, a vertical panel for buying 360bi coins: preset pack buttons, a custom count
 * field, discounted and original prices, a balance row, a risk tip and an ad image. After
 * construction only a loading text shows. loadRechargeInfo fetches the server's pay info, stores
 * it in rechargeInfo and serverTime, reads pack counts from preferences and may refresh the
 * password switches; only then does it build the content, start the balance query and start any
 * activity countdown. rechargeInfo, serverTime, rechargeEnded and selectedAmount are shared by
 * every pricing helper, so the visibility checks, discount and shown price all agree. Paying
 * either opens a container screen for request 1009, whose result the host must pass to
 * setOnresult, or launches the payment container directly and finishes the host activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.component.SimpleTextWatcher;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.dialog.PayDialog2;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.pay.task.PasswordQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoLoader;
import com.qihoo.gamecenter.sdk.pay.task.QibBalanceTask;
import com.qihoo.gamecenter.sdk.pay.util.DateParser;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.bbs.WebLauncher;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the single click listener for the pack buttons, the custom amount field, the charge
 * button and the ad image; onClick tells them apart by reference.
 */
public class QihooBiChargeHeader extends LinearLayout implements View.OnClickListener {

    /**
     * Optional observer told when each balance query starts and ends; every use checks it for
     * null.
     */
    private QueryListener queryListener;

    // 加载文案
    private TextView loadingText;
    // 主体内容
    private LinearLayout contentLayout;
    // 广告图片
    private ImageView adImage;
    // 广告图片本地地址
    private String adPicPath;

    // 是否已请求完成？
    private boolean queryDone = false;

    // 活动提示文案
    private TextView activityInfoText;

    // 领取活动的倒计时工具类
    class ActivityCountdownTimer extends CountDownTimer {

        public ActivityCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs once per interval, every 1000 ms as started by startCountdown. serverTime is not
         * advanced by ticks, so the branch taken stays the same for a whole countdown; only the
         * remaining time in the text changes.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            String countdown = formatDuration(millisUntilFinished);

            if (isInActivity()) {
                activityInfoText.setVisibility(VISIBLE);
                activityInfoText.setText("距离活动结束还有：" + countdown);
            } else {
                activityInfoText.setVisibility(VISIBLE);
                activityInfoText.setText("距离活动开始还有：" + countdown);
            }
        }

        /**
         * For activity type "2", the countdown that ran until the start time ends by moving
         * serverTime to the start time, which makes isInActivity true. It then starts a second
         * countdown to the end time and re-prices the current amount with the discount. A
         * countdown that ends while the activity is running or over instead switches the panel to
         * its ended state.
         */
        @Override
        public void onFinish() {
            if (isActivityNotStarted()) {
                if (rechargeInfo != null && rechargeInfo.getActivityType() != null && rechargeInfo.getActivityType().equals("2")) {
                    serverTime = parseTime(rechargeInfo.getStartTime());
                    startCountdown(rechargeInfo.getEndTime());
                    refreshAmount();
                }
            } else {
                showRechargeEnded();
            }
        }
    }


    // 活动开始前和活动中的倒计时
    private ActivityCountdownTimer mCDTimer;

    // 充值金额输入框
    private EditText amountInput;

    private CustButton chargeButton;

    /**
     * Preset pack buttons whose labels come from the pack counts at build time; setPackSelected
     * gives exactly one of them the selected look after a tap.
     */
    private TextView smallPackButton;
    private TextView mediumPackButton;
    private TextView largePackButton;
    /**
     * Shows the balance in whole coins, or "查询失败" when the last query failed; it stays hidden
     * while the spinner runs.
     */
    private TextView balanceText;

    private TextView unitText;

    /**
     * Frame that draws the undiscounted price with an orange line laid across its middle;
     * resetSourceMoneyRow rebuilds it, and it is shown only during a running activity.
     */
    private FrameLayout sourceMoneyLayout;

    private FrameLayout balanceIconFrame;
    private ImageView loadingIcon;

    private LinearLayout balanceLoadingLayout;
    private ImageButton refreshButton;

    /**
     * Only the public constructor uses this, to pass the activity on as the view's context.
     */
    private QihooBiChargeHeader(Context context) {
        super(context);
    }

    private TextView balanceLabel;
    private TextView sourceMoneyText;

    /**
     * Recreated by each resetSourceMoneyRow call, so it must not be cached elsewhere.
     */
    private View sourceMoneyLine;

    /**
     * %1$s receives the discount written in tenths: 85 becomes "8.5" and 80 becomes "8".
     * Html.fromHtml renders the number in orange.
     */
    private String discountFormat = "充值享<font color='#ff6c00'>%1$s</font>折";

    private TextView amountText;

    private Activity activity;

    private PayResourceManager resLoader;

    /**
     * -999999999 is the "no known balance" sentinel used by hasBalance and the result text. A
     * successful query stores the balance times 100, so 25 coins are held as 2500.
     */
    private long balanceValue = -999999999;

    private String payType;

    /**
     * Null until PayInfoLoader answers, and it stays null when the load returns no data; every
     * pricing helper treats null as "no activity, no discount".
     */
    private PayInfoLoader.PayInfo rechargeInfo;

    private TextView discountText;

    /**
     * The running balance task; queryBalance cancels it before starting the next one.
     */
    private AsyncTask queryTask;

    /**
     * Number of coins chosen. It is reset to the small pack count by loadPackCounts, and it is 0
     * while the custom field is focused but empty.
     */
    private int selectedAmount = 10;

    /**
     * Once showRechargeEnded sets this, calcDiscount always answers 100 and setChargeAmount hides
     * the struck-through price. Nothing clears it again.
     */
    private boolean rechargeEnded = false;

    //服务器时间
    private long serverTime = 0;

    /**
     * Defaults of 10, 50 and 100 coins, replaced by loadPackCounts when preferences hold
     * "qihubinums".
     */
    private int smallPackCount = 10;
    private int mediumPackCount = 50;
    private int largePackCount = 100;

    /**
     * Builds only the shell of loading text and hidden content; the visible panel appears after
     * loadRechargeInfo. The activity is kept because later code starts activities from it,
     * finishes it and casts it to ActivityCallback.
     */
    public QihooBiChargeHeader(Activity activity, Intent intent) {
        this(activity);
        this.activity = activity;
        this.resLoader = PayResourceManager.getInstance(this.activity);

        this.initLayout();
    }

    /**
     * Filled in by createRiskTipView; the dialog listener there hides riskTipLayout once a payment
     * password is on.
     */
    TextView riskTipText;
    LinearLayout riskTipLayout;


    /**
     * Adds the risk tip at the top of contentLayout, then a 12dp empty spacer before the balance
     * row. It must run after checkPwdSwitchAndBuild has stored any refreshed "pay_pwd_switch",
     * because the tip's visibility is read from that preference here.
     */
    private void buildRiskSection() {
        setOrientation(LinearLayout.VERTICAL);
        View riskTipLayout = createRiskTipView();
        contentLayout.addView(riskTipLayout);

        // Any stored value other than 1 shows the tip; 1 hides it.
        if (1 != PrefsUtil.getInt(this.activity, "pay_pwd_switch")) {
            riskTipLayout.setVisibility(View.VISIBLE);
        } else {
            riskTipLayout.setVisibility(View.GONE);
        }


        // 12dp的空隙
        LinearLayout regionSplit = new LinearLayout(this.activity);
        regionSplit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(this.activity, 12F)));
        this.contentLayout.addView(regionSplit);
    }

    /**
     * The bar is 50dp tall: a 1dp top line, 48dp of text and a 1dp bottom line, in light grey over
     * a pale orange background. It starts GONE, and the check at the end makes it visible when the
     * password switch is not 1.
     */
    private View createRiskTipView() {
        riskTipLayout = new LinearLayout(activity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 50F));
        riskTipLayout.setBackgroundColor(0xFFFFF7F0);
        riskTipLayout.setLayoutParams(params);
        riskTipLayout.setVisibility(View.GONE);
        riskTipLayout.setOrientation(LinearLayout.VERTICAL);

        View topLine = new View(activity);
        LayoutParams topLineParam = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 1F));
        topLineParam.gravity = Gravity.TOP;
        topLine.setLayoutParams(topLineParam);
        topLine.setBackgroundColor(0xFFDDDDDD);
        riskTipLayout.addView(topLine);


        riskTipText = new TextView(activity);
        LayoutParams riskTipTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 48F));
        riskTipTextParams.setMargins(DimenUtil.dip2px(activity, 10F), 0, DimenUtil.dip2px(activity, 10F), 0);
        riskTipText.setLayoutParams(riskTipTextParams);
        riskTipText.setPadding(0, DimenUtil.dip2px(activity, 6f), 0, 0);
        riskTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimenUtil.scaleTextSize(activity, 12F));
        riskTipText.setTextColor(0xFF666666);
        riskTipText.setGravity(Gravity.CENTER_VERTICAL);

        riskTipText.setText(Html.fromHtml("<p>您的账户存在风险，为了提升安全性请<font color='#3a6ed9'>设置手机支付密码&gt;</font></p>"));
        riskTipLayout.addView(riskTipText);

        View bomLine = new View(activity);
        LayoutParams botLineParam = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 1F));
        botLineParam.gravity = Gravity.BOTTOM;
        bomLine.setLayoutParams(botLineParam);
        bomLine.setBackgroundColor(0xFFDDDDDD);
        riskTipLayout.addView(bomLine);

        // Tapping the tip opens PayDialog2. Its listener hides the tip only when PayConfig, rather
        // than the stored preference, reports the switch as 1 after the dialog's event.
        riskTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayDialog2 mPayDialog = new PayDialog2(activity);
                mPayDialog.setListener(new LimitSetListener() {

                    @Override
                    public void onEvent(int svn, View v, Object... args) {
                        if (PayConfig.getPayPwdSwitch() == 1) {
                            riskTipLayout.setVisibility(GONE);
                        }
                    }

                });
                mPayDialog.show(false);
            }
        });

        if (1 != PrefsUtil.getInt(activity, "pay_pwd_switch")) {
            riskTipLayout.setVisibility(View.VISIBLE);
        }

        return riskTipLayout;
    }


    /**
     * Without a network connection it only shows a toast. Otherwise it starts the container with
     * function code 1034 for request 1009; setOnresult picks up that result and continues to
     * startRecharge only if the password switch has become 1.
     */
    protected void openContainerActivity(boolean mIsLandscape) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
        } else {
            Intent intent = new Intent();
            intent.putExtra("screen_orientation", mIsLandscape);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("function_code", 1034);
            intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
            intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            activity.startActivityForResult(intent, 1009);
        }
    }


    /**
     * Reads the "#"-separated pack counts; for example "20#60#200" gives packs of 20, 60 and 200.
     * With fewer than three parts, or with no stored string, the defaults stay. A non-numeric part
     * makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private void loadPackCounts() {

        String options = PrefsUtil.getString(activity, "qihubinums");

        if (options != null) {
            String[] counts = options.split("#");
            PayLog.log("QihooBiChargeHeader", "options = " + counts);
            if (counts.length >= 3) {
                smallPackCount = Integer.parseInt(counts[0]);
                mediumPackCount = Integer.parseInt(counts[1]);
                largePackCount = Integer.parseInt(counts[2]);
            }

        }
        // Matches the small pack button, which buildChargeOptions draws as already selected.
        selectedAmount = smallPackCount;
    }

    /**
     * This view fills its parent. An inner horizontal rootLayout, weight 1 and centred
     * horizontally, holds the loading text and the hidden content, and showLoading and hideLoading
     * switch between them. In landscape rootLayout sits inside a PayScrollView, so tall content
     * can scroll on short screens.
     */
    private void initLayout() {

        LayoutParams whLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The posted runnable runs after attachment and layout, when getHeight reports a measured
        // value; the direct log just below runs before layout.
        post(new Runnable() {
            @Override
            public void run() {
                PayLog.log("QihooBiChargeHeader", "yhh height = " + getHeight());
            }
        });

        PayLog.log("QihooBiChargeHeader", "yhh height1 = " + getHeight());

        whLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams(whLayoutParams);

        this.setOrientation(VERTICAL);

        // 里面嵌套一层，用来居中
        LinearLayout rootLayout = new LinearLayout(activity);
        // 权重布局
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        // Zero height with weight 1 lets rootLayout take all the vertical space left in this
        // layout.
        rootLayout.setLayoutParams(rootParams);

        // 横向一个
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Landscape is decided once, at construction; these views do not rebuild for a later
        // orientation change.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PayScrollView scrollView = new PayScrollView(activity);
            LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(scrollViewParams);

            // scrollView抓住整个slot,
            scrollView.setFillViewport(true);

            scrollView.addView(rootLayout);
            addView(scrollView);
        } else {
            addView(rootLayout);
        }

        // 加载文字
        rootLayout.addView(createLoadingView());



        // 内容
        contentLayout = new LinearLayout(activity);
        // contentLayout shares this view's match-parent, vertically centred params object.
        contentLayout.setLayoutParams(whLayoutParams);
        contentLayout.setOrientation(VERTICAL);
        // Stays hidden until hideLoading runs after the data has arrived.
        contentLayout.setVisibility(GONE);
        rootLayout.addView(contentLayout);
    }

    /**
     * Builds a 45dp white row: the discount label is pinned left and a right-pinned group holds
     * the label, spinner, balance text and refresh button. Only the label shows at first.
     * showBalanceLoading and hideBalanceLoading later swap the spinner and the balance text.
     */
    private void buildBalanceRow() {
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 45F));
        relativeLayout.setLayoutParams(rlParams);
        relativeLayout.setPadding(DimenUtil.dip2px(activity, 10F), 0, DimenUtil.dip2px(activity, 10F), 0);
        relativeLayout.setBackgroundColor(0xFFFFFFFF);
        contentLayout.addView(relativeLayout);

        // 绘制打折内容
        LinearLayout container = new LinearLayout(activity);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.setLayoutParams(lParams);
        container.setGravity(Gravity.CENTER);
        relativeLayout.addView(container);

        LinearLayout.LayoutParams lllParl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.balanceLabel = new TextView(activity);
        this.balanceLabel.setLayoutParams(lllParl);
        this.balanceLabel.setId(PayViewId.QIB_LABEL_ID.ordinal());
        this.balanceLabel.setText("余额：");
        this.balanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 14F));
        this.balanceLabel.setTextColor(0xFF666666);
        container.addView(this.balanceLabel);

        // 转圈
        balanceLoadingLayout = new LinearLayout(activity);
        balanceLoadingLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        balanceIconFrame = new FrameLayout(activity);
        LinearLayout.LayoutParams iconFrameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        balanceIconFrame.setLayoutParams(iconFrameParams);
        balanceLoadingLayout.addView(balanceIconFrame);

        ImageView loadingBg = new ImageView(activity);
        loadingBg.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingBg.setScaleType(ImageView.ScaleType.FIT_XY);
        this.resLoader.setBackground(loadingBg, 1073742020);
        balanceIconFrame.addView(loadingBg);

        FrameLayout.LayoutParams l2Params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 圈圈
        loadingIcon = new ImageView(activity);
        loadingIcon.setLayoutParams(l2Params);
        balanceIconFrame.addView(loadingIcon);

        // Hidden until showBalanceLoading starts a query.
        balanceLoadingLayout.setVisibility(GONE);
        balanceLoadingLayout.setGravity(Gravity.CENTER);
        container.addView(balanceLoadingLayout);

        lllParl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.balanceText = new TextView(activity);
        this.balanceText.setLayoutParams(lllParl);
        balanceText.setVisibility(GONE);
        this.balanceText.setId(PayViewId.QIB_BALANCE_ID.ordinal());
        this.balanceText.setText("0个");
        this.balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 14F));
        this.balanceText.setTextColor(0xFF666666);
        container.addView(this.balanceText);

        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iParams.leftMargin = DimenUtil.dip2px(activity, 3F);
        refreshButton = new ImageButton(activity);
        refreshButton.setLayoutParams(iParams);
        refreshButton.setVisibility(GONE);
        resLoader.setStateDrawable((View) refreshButton, 1073741884, 1073741885, 1073741884);
        // A manual refresh is not silent, so a successful query also shows the success toast.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBalance(false);
            }
        });
        container.addView(refreshButton);


        RelativeLayout.LayoutParams relaParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        relaParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        // 打折
        discountText = new TextView(activity);
        discountText.setLayoutParams(relaParams);
        discountText.setTextColor(0xFF333333);

        // Needs rechargeInfo and serverTime already set, because the label depends on whether the
        // activity is running and on the discount for the preset amount.
        updateDiscountText(selectedAmount);
        discountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3F));
        discountText.setGravity(Gravity.CENTER);
        relativeLayout.addView(discountText);
    }

    // 打折相关
    private void updateDiscountText(int amountInput) {
        if (isInActivity()) {
            int desc = calcDiscount(amountInput);

            discountText.setVisibility(VISIBLE);

            if (desc == 100) {
                discountText.setVisibility(GONE);
            } else {
                // 50%   50
                // 5.0折 50
                // 5.5折 55
            }
            discountText.setText(Html.fromHtml(String.format(discountFormat,
                    desc % 10 == 0 ? String.valueOf(desc / 10) : String.valueOf(desc / 10.0))));
        } else {
            // 当前没有打折活动
            discountText.setVisibility(GONE);
        }
    }

    /**
     * hideBalanceLoading enables the button again, so this setting lasts only until the next
     * result.
     */
    public void setRefreshButtonEnabled(boolean enabled) {
        this.refreshButton.setEnabled(enabled);
    }

    /**
     * Starts an endless one-second linear spin of the loading icon around its own centre. It hides
     * the balance text and shows the refresh button while the query runs.
     */
    private void showBalanceLoading() {
        resLoader.setBackground((View) loadingIcon, 1073742019);

        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        refreshButton.setVisibility(View.VISIBLE);
        loadingIcon.setAnimation(rotateAnimation);
        balanceText.setVisibility(GONE);
        balanceLoadingLayout.setVisibility(VISIBLE);
    }

    /**
     * Undoes showBalanceLoading. clearAnimation stops the endless spin, which would otherwise keep
     * running.
     */
    public void hideBalanceLoading() {
        balanceLoadingLayout.setVisibility(GONE);
        balanceText.setVisibility(VISIBLE);
        refreshButton.setEnabled(true);
        loadingIcon.clearAnimation();
    }

    public void setBalanceLable(CharSequence lables) {
        this.balanceLabel.setText(lables);
    }

    /**
     * Appends the localized currency word, unlike the query result, which writes coin counts with
     * "个".
     */
    public void setBalance(String balance) {
        this.balanceText.setText(balance + StringResources.getString(StringResources.StringKey.yuan));
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * Each call cancels the previous task, clears the balance to the sentinel, shows the spinner
     * and tells the listener before starting QibBalanceTask with the account qid and access token.
     * In the callback a failed request, a null result and a failed result each keep the sentinel
     * and show a toast; only success stores a value. silent only decides whether the success toast
     * appears.
     */
    public void queryBalance(final boolean silent) {
        if (queryTask != null) {
            queryTask.cancel(true);
        }

        this.balanceValue = -999999999;
        this.showBalanceLoading();

        if (this.queryListener != null) {
            this.queryListener.onQueryStart();
        }

        queryTask = new QibBalanceTask(activity, new AsyncCallbackRunner.DataCallback() {
            @Override
            public void onResult(int errCode, String errMsg, Object data) {
                handleResult(errCode, errMsg, (QibBalanceTask.Result) data);
            }

            public void handleResult(int errCode, String errMsg, QibBalanceTask.Result resultValue) {

                // Resetting here means every failure path below reports the sentinel to the view
                // and to the listener.
                balanceValue = -999999999;

                if (errCode != 0) {
                    // 余额查询请求失败
                    ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
                } else if (resultValue == null) {
                    PayLog.log("QihooBiChargeHeader", "360币余额查询失败, HttpResp is null!");
                    ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.qib_query_fail));
                } else if (!resultValue.isSuccess()) {
                    PayLog.log("QihooBiChargeHeader", "360币余额查询失败, ErrCode: ", resultValue.getErrorCode());
                    ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.qib_query_fail));
                } else {
                    // hasBalance is checked against the freshly stored value, so only a real
                    // balance is scaled: 25 becomes 2500, while a returned sentinel stays as it
                    // is.
                    balanceValue = resultValue.getBalance();
                    if (hasBalance()) {
                        balanceValue = balanceValue * 100L;
                    }
                    // 360币余额查询成功!
                    if (!silent) {
                        ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.qib_query_success));
                    }
                }

                // The balance view is updated only for the "360bi" pay type, compared
                // case-insensitively; for other types the spinner is left as it is. The listener
                // is told in every case.
                if ("360bi".equalsIgnoreCase(payType)) {

                    // Dividing the scaled value by 100 gives the coin count back, for example 2500
                    // becomes "25个".
                    balanceText.setText(balanceValue == -999999999 ? "查询失败" : balanceValue / 100 + "个");

                    hideBalanceLoading();
                    refreshButton.setVisibility(View.VISIBLE);
                }

                if (queryListener != null) {
                    queryListener.onQueryResult("360bi", balanceValue, silent);
                }
            }
        });
        queryTask.execute(new String[]{AccountHelper.getQid(), AccountHelper.getAccessToken()});
    }

    /**
     * Kept only as a wrapper around queryBalance.
     */
    @Deprecated
    public void refreshBalance(boolean silent) {
        queryBalance(silent);
    }

    /**
     * Sets the pay type that decides whether the balance view is updated, then queries silently.
     * queryDone is set true here and set back to false only by loadRechargeInfo.
     */
    public void startBalanceQuery(String payType) {
        this.setPayType(payType);

        if (!queryDone) {
            refreshBalance(true);
        }
        queryDone = true;
        refreshBalance(true);
    }

    public void setOnQueryListener(QueryListener listener) {
        this.queryListener = listener;
    }

    /**
     * False before any query, while one is running and after a failed one, since all three leave
     * the sentinel.
     */
    public boolean hasBalance() {
        return this.balanceValue != -999999999;
    }

    /**
     * Builds a padded white column. The first 40dp row holds the three pack buttons and the custom
     * field, each with weight 1. The second row holds the struck-through original price, the price
     * to pay and its unit. Below come the 45dp charge button and a bottom-aligned area for the
     * activity text and the ad. It must run after buildBalanceRow, because setChargeAmount, which
     * the field's watcher calls, updates discountText.
     */
    private void buildChargeOptions() {
        LayoutParams matchParent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LinearLayout chargeParent = new LinearLayout(activity);
        chargeParent.setBackgroundColor(0xFFFFFFFF);
        chargeParent.setPadding(DimenUtil.dip2px(activity, 10F), 0, DimenUtil.dip2px(activity, 10F), 0);
        chargeParent.setLayoutParams(matchParent);
        chargeParent.setOrientation(VERTICAL);
        contentLayout.addView(chargeParent);

        // 第一个区域, 套餐
        LayoutParams wParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 40F));

        LinearLayout firstParent = new LinearLayout(activity);
        firstParent.setLayoutParams(wParams);
        chargeParent.addView(firstParent);

        // The small pack starts with the selected look, matching selectedAmount as set by
        // loadPackCounts.
        smallPackButton = createPackButton(activity, smallPackCount + "个");

        smallPackButton.setTextColor(0xFFFFFFFF);
        smallPackButton.setBackgroundDrawable(PayResourceManager.getInstance(activity).getDrawable(-1073741769));
        mediumPackButton = createPackButton(activity, mediumPackCount + "个");
        largePackButton = createPackButton(activity, largePackCount + "个");

        firstParent.addView(smallPackButton);
        firstParent.addView(mediumPackButton);
        firstParent.addView(largePackButton);


        // The custom count field. The length filter allows at most 5 digits, so the largest count
        // is 99999. Focus is off until onClick turns it on, so tapping a pack never gives the
        // field focus or raises the keyboard.
        amountInput = new EditText(activity);
        LayoutParams l3 = new LayoutParams(0, DimenUtil.dip2px(activity, 40F));
        l3.weight = 1;
        l3.gravity = Gravity.CENTER;
        amountInput.setLayoutParams(l3);
        amountInput.setOnClickListener(this);

        amountInput.setLongClickable(false);
        resLoader.setStateDrawable(amountInput, -1073741719, -1073741765, -1073741720);
        amountInput.setSingleLine();
        amountInput.setTextColor(0xFF333333);
        amountInput.setGravity(Gravity.CENTER);

        amountInput.setHint("其它个数");
        amountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

        amountInput.setId(PayViewId.PAY_360BI_CHARGE_ANY.ordinal());
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3F));
        amountInput.setSingleLine();
        amountInput.setFocusableInTouchMode(false);
        amountInput.setFocusable(false);
        amountInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Only afterTextChanged does real work; the other two overrides just log.
        amountInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                PayLog.log("QihooBiChargeHeader", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                PayLog.log("QihooBiChargeHeader", "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                PayLog.log("QihooBiChargeHeader", "afterTextChanged");
                String str = s.toString();

                // If stripping leading zeros changes the text, setText fires this watcher again
                // with the stripped text, and that second pass does the pricing. For example,
                // "007" is replaced by "7", and "0" alone is replaced by "".
                String newStr = stripLeadingZeros(str);

                if (!newStr.equals(str)) {
                    amountInput.setText(newStr);
                } else {
                    // The amount is taken only while the field has focus; otherwise the change is
                    // only logged.
                    if (amountInput.hasFocus()) {
                        PayLog.log("QihooBiChargeHeader", "afterTextChanged hasFocus");
                        long amount = DimenUtil.parseLong(newStr);
                        selectedAmount = (int) amount;

                        // 个数为0
                        if (amount == 0) {
                            sourceMoneyLayout.setVisibility(INVISIBLE);
                            amountText.setVisibility(INVISIBLE);
                            unitText.setVisibility(INVISIBLE);
                            discountText.setVisibility(INVISIBLE);
                        } else {
                            sourceMoneyLayout.setVisibility(VISIBLE);
                            amountText.setVisibility(VISIBLE);
                            unitText.setVisibility(VISIBLE);

                            setChargeAmount((int) amount);
                        }
                    } else {
                        PayLog.log("QihooBiChargeHeader", "afterTextChanged has no Focus");
                    }
                }
            }
        });

        // Only IME_ACTION_DONE is handled and consumed. It hides the keyboard and then follows the
        // same path as recharge(). The amount passed is the discount value times the count: 10
        // coins with no discount give 1000, and 50 coins at 90 give 4500.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                boolean ret = false;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    if (1 != PrefsUtil.getInt(activity, "pay_pwd_switch")) {
                        openContainerActivity(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                    } else {
                        // 充值流程
                        startRecharge(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, true, calcDiscount(selectedAmount) * selectedAmount);
                    }
                    ret = true;
                }
                return ret;
            }
        });

        // Gaining focus deselects every pack. With an empty field the price row is hidden and
        // selectedAmount becomes 0, so paying at that point ends in startRecharge's "count cannot
        // be 0" toast.
        amountInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PayLog.log("QihooBiChargeHeader", "hasFocus");

                    setPackSelected(smallPackButton, false);
                    setPackSelected(mediumPackButton, false);
                    setPackSelected(largePackButton, false);

                    if (amountInput.getText().toString().equals("") || amountInput.getText().toString() == null) {
                        PayLog.log("QihooBiChargeHeader", "hasFocus", (amountInput.getText().toString().equals("")), " null is ", (amountInput.getText().toString() == null));
                        sourceMoneyLayout.setVisibility(INVISIBLE);
                        amountText.setVisibility(INVISIBLE);
                        unitText.setVisibility(INVISIBLE);
                        discountText.setVisibility(INVISIBLE);
                        selectedAmount = 0;
                    }
                } else {
                    PayLog.log("QihooBiChargeHeader", "nohasFocus");
                }
            }
        });

        firstParent.addView(amountInput);

        // 第二个区域, 金额
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 30F));
        rowParams.topMargin = DimenUtil.dip2px(activity, 5F);
        LinearLayout secondParent = new LinearLayout(activity);
        secondParent.setLayoutParams(rowParams);
        chargeParent.addView(secondParent);

        sourceMoneyLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        sourceMoneyLayout.setLayoutParams(flParams);

        sourceMoneyText = new TextView(activity);
        sourceMoneyText.setGravity(Gravity.CENTER_VERTICAL);
        sourceMoneyText.setPadding(DimenUtil.dip2px(activity, 3F), 0, 0, 0);
        // The original price shows the count with the yuan sign, because formatRealMoney prices
        // one coin at one yuan before the discount.
        sourceMoneyText.setText(smallPackCount + "元");

        sourceMoneyText.setTextColor(0xFF666666);

        sourceMoneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3F));

        // The struck-through price is shown only while the activity runs.
        if (isInActivity()) {
            sourceMoneyLayout.setVisibility(VISIBLE);
        } else {
            sourceMoneyLayout.setVisibility(GONE);
        }

        sourceMoneyLayout.addView(sourceMoneyText);
        // sourceMoneyText must already hold its text here, because resetSourceMoneyRow sizes the
        // line from the measured text.
        resetSourceMoneyRow();
        secondParent.addView(sourceMoneyLayout);

        LayoutParams iParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        amountText = new TextView(activity);
        amountText.setLayoutParams(iParams);
        amountText.setPadding(DimenUtil.dip2px(activity, 4F), 0, 0, 0);
        // Starts with the price of the small pack, which is the selected one.
        amountText.setText(formatRealMoney(smallPackCount));
        amountText.setTextColor(0xFFFF6C00);
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 18F));
        secondParent.addView(amountText);

        unitText = new TextView(activity);
        unitText.setText("元");
        unitText.setLayoutParams(iParams);
        unitText.setGravity(Gravity.CENTER_VERTICAL);
        unitText.setTextColor(0xFF333333);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3F));
        secondParent.addView(unitText);

        LayoutParams chargeParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 45F));

        chargeParams.topMargin = DimenUtil.dip2px(activity, 25F);
        chargeParams.bottomMargin = DimenUtil.dip2px(activity, 25F);
        chargeButton = new CustButton(activity);
        chargeButton.setLayoutParams(chargeParams);
        chargeButton.setTextColor(0xFFFFFFFF);
        chargeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 14F));
        resLoader.setStateDrawable(chargeButton, -1073741717, -1073741716, -1073741717);
        chargeButton.setText("去充值");
        chargeButton.initClickHook();
        chargeButton.attachClickHook();
        // A tap on the charge button reaches onClick, which calls recharge.
        chargeButton.setOnClickListener(this);
        chargeParent.addView(chargeButton);

        // Weight 1 with bottom gravity lets this area take the rest of the column's height and
        // pushes the activity text and the ad to its bottom.
        LinearLayout tipContainer = new LinearLayout(activity);

        LayoutParams tipLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tipLayout.weight = 1;
        tipLayout.bottomMargin = DimenUtil.dip2px(activity, 10F);

        tipContainer.setOrientation(LinearLayout.VERTICAL);
        tipContainer.setLayoutParams(tipLayout);
        tipContainer.setGravity(Gravity.BOTTOM);

        activityInfoText = new TextView(activity);
        activityInfoText.setTextColor(0xFFFF6C00);
        activityInfoText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 16F)));
        // Activity type "1" shows a fixed text from the server, while type "2" fills this view
        // from the countdown's onTick. Outside the window the view is INVISIBLE, so it still keeps
        // its 16dp of space.
        if (isInActivity()) {
            if ((rechargeInfo.getActivityType() != null) && rechargeInfo.getActivityType().equals("1")) {
                activityInfoText.setVisibility(VISIBLE);
                activityInfoText.setText(rechargeInfo.getActivityText());
            }
        } else {
            activityInfoText.setVisibility(INVISIBLE);
        }
        activityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3F));
        tipContainer.addView(activityInfoText);

        // In landscape the ad is 350dp wide with height width*78/481. For example, 700px wide
        // gives 54600 / 481, which integer division turns into 113px.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int picWidth = DimenUtil.dip2px(activity, 350F);
            int picHeight = (picWidth * 78) / 481;

            // 横屏
            adImage = new ImageView(activity);
            LayoutParams iw2 = new LayoutParams(picWidth, picHeight);
            iw2.gravity = Gravity.BOTTOM;
            adImage.setLayoutParams(iw2);
        } else {
            // In portrait the matching ratio comes from QihooBiChargeTipImageView, which sizes its
            // height from the measured width.
            adImage = new QihooBiChargeTipImageView(activity);
            LayoutParams iw2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            iw2.gravity = Gravity.BOTTOM;
            adImage.setLayoutParams(iw2);
        }


        adImage.setVisibility(VISIBLE);

        // 根据返回的数据加载广告图片
        if (rechargeInfo != null) {
            PayInfoLoader.AdInfo[] ads = rechargeInfo.getAds();
            if (ads != null && ads.length > 0) {
                String adPicUrl = ads[0].getImageUrl();
                if (adPicUrl != null) {
                    // 拼成本地地址
                    adPicPath = activity.getCacheDir() + "/" + FileNameUtils.toFileName(adPicUrl);
                    if ((new File(adPicPath)).exists()) {
                        // 直接显示
                        showAdImage();
                    } else {
                        // 去下载
                        downloadAdImage(ads[0].getImageUrl(), adPicPath);
                    }
                }
            }
        }
        // The ad's clicks also go to onClick, which acts only while the ad's time window is open.
        adImage.setOnClickListener(this);
        tipContainer.addView(adImage);

        chargeParent.addView(tipContainer);
    }

    /**
     * Re-checks the first ad's time window on every call. Outside it the image is hidden; inside
     * it, and only when the cached file exists, the show events are recorded and the file is
     * decoded into the view.
     */
    private void showAdImage() {
        if (isAdVisible()) {
            if ((adPicPath != null) && (new File(adPicPath)).exists()) {
                QHStatDo.event("360sdk_360bi_show_ad", null);
                StatUtils.onEvent(activity, "360sdk_360bi_show_ad");
                new BitmapDrawable();
                Drawable drawable = BitmapDrawable.createFromPath(adPicPath);
                adImage.setImageDrawable(drawable);
                adImage.setVisibility(VISIBLE);
            }
        } else {
            adImage.setVisibility(GONE);
        }
    }

    /**
     * 下载广告图片
     */
    private void downloadAdImage(String url, String savePath) {
        if (!TextUtils.isEmpty(url)) {
            PayLog.log("QihooBiChargeHeader", "ad picture Path: ", savePath);
            final ImageDownloader imageDownloader = ImageDownloader.getInstance(this.activity);
            // A local task, separate from the balance-query field with the same name, so starting
            // it never cancels a balance query.
            AsyncTask<String, Void, String> queryTask = new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    String imageUrl = DimenUtil.getStringArg(0, params);
                    String filePath = DimenUtil.getStringArg(1, params);
                    return (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(filePath))
                            ? imageDownloader.download(imageUrl, filePath) : "Url or savePath is null";
                }

                @Override
                protected void onPostExecute(String result) {
                    PayLog.log("QihooBiChargeHeader", "");
                    // 显示出来
                    showAdImage();
                }
            };
            queryTask.execute(new String[] { url, savePath });
        }
    }

    /**
     * index ends one past the last leading zero. For example, "0050" gives index 2 and returns
     * "50", "000" returns "", and null or empty input returns "".
     */
    private String stripLeadingZeros(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        } else {
            char[] chars = input.toCharArray();
            int index = 0;

            for (int i = 0, l = chars.length; i < l; i++) {
                if (chars[i] == '0') {
                    index = i + 1;
                } else {
                    break;
                }
            }

            return input.substring(index);
        }
    }

    /**
     * Rebuilds the frame as the price text with a centred orange line laid over it. The line is as
     * wide as the measured text plus 6dp and 2 pixels tall: a 40px text with 6dp equal to 12px
     * gives a 52px line. It has to run again after every price change, or the line would keep the
     * old width.
     */
    private void resetSourceMoneyRow() {
        sourceMoneyLayout.removeAllViews();
        sourceMoneyLayout.addView(sourceMoneyText);

        LinearLayout lineLayout = new LinearLayout(this.activity);
        LayoutParams llParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lineLayout.setLayoutParams(llParams);
        lineLayout.setGravity(Gravity.CENTER);
        sourceMoneyLine = new View(this.activity);

        PayLog.log("QihooBiChargeHeader", "mSourceMoney.getWidth() =" + (int) (this.sourceMoneyText.getPaint().measureText(this.sourceMoneyText.getText()
                .toString())) + DimenUtil.dip2px(this.activity, 6F));
        int width = (int) (this.sourceMoneyText.getPaint().measureText(this.sourceMoneyText.getText()
                .toString())) + DimenUtil.dip2px(this.activity, 6F);
        LayoutParams lParams = new LayoutParams(width, 2);
        sourceMoneyLine.setBackgroundColor(0xFFFF6C00);
        sourceMoneyLine.setLayoutParams(lParams);
        lineLayout.addView(sourceMoneyLine);
        sourceMoneyLayout.addView(lineLayout);
    }

    /**
     * @param amount 充值的个数
     */
    private String formatRealMoney(int amount) {
        int desc = isInActivity() ? calcDiscount(amount) : 100;
        String mReal = String.valueOf(desc * amount / 100.0);
        PayLog.log("QihooBiChargeHeader", "mReal = ", mReal);
        return (mReal.endsWith(".0")) ? mReal.substring(0, mReal.indexOf(".")) : mReal;
    }

    /**
     * Each button takes an equal share of the 40dp row, starts with the unselected background and
     * sends its clicks to onClick.
     */
    private TextView createPackButton(Context paramContext, String count) {

        LayoutParams bParams = new LayoutParams(0, DimenUtil.dip2px(paramContext, 40F));

        bParams.weight = 1;

        TextView sp1 = new TextView(paramContext);
        sp1.setTextColor(0xFF333333);
        sp1.setText(count);

        sp1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3F));
        sp1.setLayoutParams(bParams);
        sp1.setGravity(Gravity.CENTER);
        sp1.setOnClickListener(this);
        sp1.setBackgroundDrawable(PayResourceManager.getInstance(paramContext).getDrawable(-1073741770));

        return sp1;
    }

    /**
     * For a pack tap, hideInput runs before setChargeAmount. Clearing the text can fire the
     * watcher, which may write the empty field's amount into selectedAmount; setChargeAmount then
     * overwrites it with the pack count.
     */
    @Override
    public void onClick(View v) {
        PayLog.log("QihooBiChargeHeader", "click = ", v);
        if (v == largePackButton) {
            PayLog.log("QihooBiChargeHeader", "charge ", largePackCount);
            setPackSelected(smallPackButton, false);
            setPackSelected(mediumPackButton, false);
            setPackSelected(largePackButton, true);

            hideInput();
            setChargeAmount(largePackCount);
        } else if (v.equals(mediumPackButton)) {
            PayLog.log("QihooBiChargeHeader", "charge ", mediumPackCount);
            setPackSelected(smallPackButton, false);
            setPackSelected(mediumPackButton, true);
            setPackSelected(largePackButton, false);

            hideInput();
            setChargeAmount(mediumPackCount);
        } else if (v.equals(smallPackButton)) {
            PayLog.log("QihooBiChargeHeader", "charge ", smallPackCount);
            setPackSelected(smallPackButton, true);
            setPackSelected(mediumPackButton, false);
            setPackSelected(largePackButton, false);

            hideInput();
            setChargeAmount(smallPackCount);
        } else if (v.equals(amountInput)) {
            PayLog.log("QihooBiChargeHeader", "charge any");
            amountInput.setFocusableInTouchMode(true);
            amountInput.setFocusable(true);
            amountInput.requestFocus();

            showInput();
        } else if (v == chargeButton) {
            recharge();
        } else if (v == adImage) {
            // The ad link is used only while the ad window is open. It is taken from the first ad
            // and trimmed, and a blank link is ignored.
            if (isAdVisible()) {
                QHStatDo.event("360sdk_360bi_ad_click", null);
                StatUtils.onEvent(activity, "360sdk_360bi_ad_click");
                // 打开网页
                String adLink = rechargeInfo.getAds()[0].getLink();
                if (adLink != null) {
                    adLink = adLink.trim();
                }

                if (adLink != null && !adLink.equals("")) {
                    openAdLink(adLink);
                }

            }
        }
    }

    /**
     * Passes the current orientation to the web page launcher, together with the "huodong" tag.
     */
    private void openAdLink(String link) {
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        WebLauncher.open(activity, intent, link, "huodong");
    }

    /**
     * Central price update for a new count. The original price and its line appear only in a
     * running activity that has not ended, and the price to pay and its unit always appear. The
     * discount label is then refreshed for the same count.
     */
    private void setChargeAmount(int amount) {
        this.selectedAmount = amount;

        sourceMoneyText.setText(String.valueOf(amount) + "元");
        if (isInActivity() && !rechargeEnded) {
            sourceMoneyLayout.setVisibility(VISIBLE);
            sourceMoneyText.setVisibility(VISIBLE);
            sourceMoneyLine.setVisibility(VISIBLE);
            // Re-measures the new text and recreates sourceMoneyLine so the line matches the new
            // width.
            resetSourceMoneyRow();
        } else {
            sourceMoneyText.setVisibility(GONE);
            sourceMoneyLine.setVisibility(GONE);
        }

        amountText.setVisibility(VISIBLE);
        amountText.setText(formatRealMoney(amount));
        unitText.setVisibility(VISIBLE);

        // 打折问题
        updateDiscountText(amount);
    }

    /**
     * The selected look has white text on the selected background; the unselected look has dark
     * text on the plain one.
     */
    private void setPackSelected(TextView pack, boolean selected) {
        if (selected) {
            pack.setBackgroundDrawable(this.resLoader.getDrawable(-1073741769));
            pack.setTextColor(0xFFFFFFFF);
        } else {
            pack.setBackgroundDrawable(this.resLoader.getDrawable(-1073741770));
            pack.setTextColor(0xFF4A463B);
        }
    }

    /**
     * Re-prices the current count after the activity starts. It is skipped at 0, where the price
     * row stays hidden for an empty custom field.
     */
    private void refreshAmount() {
        if (selectedAmount > 0) {
            setChargeAmount(selectedAmount);
        }
    }

    /**
     * Sets the flag first, so that calcDiscount, and with it formatRealMoney, gives the full price
     * from now on. It hides every activity element and clears appExt, so later orders send an
     * empty app_ext_1.
     */
    private void showRechargeEnded() {
        rechargeEnded = true;
        activityInfoText.setVisibility(GONE);
        adImage.setVisibility(GONE);
        discountText.setVisibility(GONE);
        sourceMoneyLayout.setVisibility(GONE);

        if (selectedAmount > 0) {
            amountText.setVisibility(VISIBLE);
            amountText.setText(formatRealMoney(selectedAmount));
            unitText.setVisibility(VISIBLE);
        }
        if (rechargeInfo != null) {
            rechargeInfo.setAppExt("");
        }
    }

    /**
     * Returns the discount value of the first rule whose inclusive min..max range contains the
     * count, and 100 when no rule does, when there are no rules, with no info, or after the
     * activity ended. For example, with rules 1–49 at 95 and 50–999 at 90, a count of 50 gives 90
     * and a count of 0 gives 100. It does not check the time window itself.
     */
    private int calcDiscount(int amount) {
        PayLog.log("QihooBiChargeHeader", "isRechargeOve= ", rechargeEnded);
        if (rechargeInfo == null || rechargeEnded) {
            return 100;
        }

        PayInfoLoader.DiscountRule[] rules = rechargeInfo.getDiscountRules();
        if (rules == null || rules.length == 0) {
            return 100;
        } else {
            for (int i = 0; i < rules.length; i++) {
                if (amount >= Integer.parseInt(rules[i].getMin())
                        && amount <= Integer.parseInt(rules[i].getMax())) {
                    return Integer.parseInt(rules[i].getDiscount());
                }
            }
            return 100;
        }
    }

    /**
     * @return 活动中
     */
    private boolean isInActivity() {
        boolean isInActivity = false;

        if (rechargeInfo == null) {
            isInActivity = false;
        } else {
            long now = this.serverTime;
            long activityStart = parseTime(rechargeInfo.getStartTime());
            long activityEnd = parseTime(rechargeInfo.getEndTime());
            if (activityStart != 0 && activityEnd != 0 && activityStart <= now && now < activityEnd) {
                isInActivity = true;
            }
        }

        return isInActivity;
    }

    /**
     * @return 没开始
     */
    private boolean isActivityNotStarted() {
        long now = this.serverTime;
        long activityStart = parseTime(rechargeInfo.getStartTime());

        return activityStart != 0 && now < activityStart;
    }

    /**
     * Looks only at the first ad, and both ends of its window are strict. A time that fails to
     * parse gives false. With no ads both bounds stay 0, and 0 < now < 0 can never hold.
     */
    private boolean isAdVisible() {
        boolean isAdVisible = false;

        if (rechargeInfo == null) {
            isAdVisible = false;
        } else {
            long now = this.serverTime;
            long adStart = 0;
            long adEnd = 0;

            PayInfoLoader.AdInfo[] ads = rechargeInfo.getAds();
            if (ads != null && ads.length > 0) {
                // 开始时间
                adStart = parseTime(ads[0].getStartTime());
                // 结束时间
                adEnd = parseTime(ads[0].getEndTime());
                if (adStart == 0 || adEnd == 0) {
                    // 有配置错误
                    return isAdVisible;
                }
            }

            isAdVisible = (adStart < now && now < adEnd);
        }

        return isAdVisible;
    }

    /**
     * Writes only the non-zero units. For example, 90061000 ms gives "1天1时1分1秒", 3600000 gives
     * "1时", and anything under one second gives "".
     */
    private String formatDuration(long duration) {
        StringBuffer sb = new StringBuffer();

        int days = (int) (duration / (24 * 3600 * 1000));
        if (days > 0) {
            duration %= (24 * 3600 * 1000);
            sb.append(days).append("天");
        }

        int hours = (int) (duration / (3600 * 1000));
        if (hours > 0) {
            duration %= (3600 * 1000);
            sb.append(hours).append("时");
        }

        int minutes = (int) (duration / (60 * 1000));
        if (minutes > 0) {
            duration %= (60 * 1000);
            sb.append(minutes).append("分");
        }

        int seconds = (int) (duration / (1000));
        if (seconds > 0) {
            sb.append(seconds).append("秒");
        }

        return sb.toString();
    }

    /**
     * Does nothing when no countdown has been started.
     */
    public void cancelCountdown() {
        if (mCDTimer != null) {
            mCDTimer.cancel();
        }
    }

    /**
     * Counts down from serverTime, not from the device clock, to the given time in 1000 ms steps.
     * If the end time fails to parse, ending stays 0 and is not after now, so no timer starts.
     */
    private void startCountdown(String endTime) {
        long ending = 0;
        try {
            ending = DateParser.parse(endTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long now = this.serverTime;
        if (ending > now) {
            mCDTimer = new ActivityCountdownTimer(ending - now, 1000);
            mCDTimer.start();
        }
    }

    /**
     * @return 如果时间错误则返回0
     */
    private long parseTime(String date) {
        long time = 0;
        if (date != null) {
            try {
                time = DateParser.parse(date).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    /**
     * When the password switch is not 1, it first opens the container for request 1009, and
     * setOnresult continues from there. Otherwise it goes straight to payment with the discount
     * value times the count.
     */
    protected void recharge() {
        if (1 != PrefsUtil.getInt(activity, "pay_pwd_switch")) {
            openContainerActivity(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        } else {
            // 充值流程
            startRecharge(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, true, calcDiscount(selectedAmount) * selectedAmount);
        }
    }

    /**
     * Records the event and then checks the amount before the network, so a zero count gets its
     * own toast. It fills a bundle with the pay types, the account, the amount, the coin count as
     * product name and app_ext_2, and the activity's appExt, then starts the container with
     * function code 1025.
     */
    protected void startRecharge(boolean mIsLandscape, boolean misManitoba, int amounrt) {
        QHStatDo.event("360sdk_360bi_recharge", null);
        StatUtils.onEvent(activity, "360sdk_360bi_recharge");
        if (amounrt <= 0) {
            ToastUtil.show(activity, "360币充值个数不能为0");
        } else if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
        } else {
            StatUtils.onEvent(activity, "360sdk_pay_open", StatUtils.singleMap("PaySource", "360币充值"));

            Bundle bundles = new Bundle();

            List<String> payTypes = new ArrayList<String>();
            payTypes.add("BANK_QUICKPAY");
            payTypes.add("zfb");
            payTypes.add("MOBILE_WEIXIN");


            int ptSize = payTypes.size();
            if (ptSize > 0) {
                String[] types = new String[ptSize];
                bundles.putStringArray("pay_type_definition", payTypes.toArray(types));
            }
            bundles.putBoolean("screen_orientation", mIsLandscape);

            bundles.putString("ui_background_pictrue", "");

            bundles.putString("qihoo_user_id", AccountHelper.getQid());
            bundles.putString("access_token", AccountHelper.getAccessToken());

            bundles.putString("amount", String.valueOf(amounrt));
            bundles.putString("rate", "1");
            bundles.putString("product_name", selectedAmount + "个360币");
            bundles.putString("product_id", "36000");
            bundles.putString("notify_uri", "http://pay.example");

            bundles.putString("app_name", "充值");

            bundles.putString("app_user_name", AccountHelper.getUserName());
            bundles.putString("app_user_id", AccountHelper.getQid());

            if (rechargeInfo != null) {
                // appExt comes from the server info and is cleared by showRechargeEnded.
                bundles.putString("app_ext_1", rechargeInfo.getAppExt());

            }

            bundles.putString("app_ext_2", String.valueOf(selectedAmount));

            bundles.putString("app_order_id", "12354663");

            bundles.putBoolean("isRecharge", true);
            Intent intent = new Intent();
            intent.putExtras(bundles);
            intent.putExtra("is_in_sdk_call", true);
            // dispatcherCallback is registered here, and the returned value travels as
            // callback_id.
            intent.putExtra("callback_id", CallbackRegistry.register(dispatcherCallback));
            intent.putExtra("function_code", 1025);
            intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));

            intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            activity.startActivity(intent);
            // The host activity is finished right after the launch, so this panel goes away and
            // any payment outcome comes back only through dispatcherCallback.
            activity.finish();

        }
    }

    /**
     * The host must forward its activity results here. Only request 1009 is handled, and
     * resultCode is ignored. Payment goes ahead only if the stored password switch is now 1.
     */
    public void setOnresult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1009:
                if (1 == PrefsUtil.getInt(activity, "pay_pwd_switch")) {
                    startRecharge(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                            true, calcDiscount(selectedAmount) * selectedAmount);
                }
                break;
        }
    }

    /**
     * Casts the host activity to ActivityCallback, so a host that does not implement it fails with
     * ClassCastException when the payment finishes.
     */
    protected IDispatcherCallback dispatcherCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            // The activity took the callback registered under its callback_id, if there is one.
            ((ActivityCallback) activity).execCallback(data);
        }

    };

    /**
     * Clears the custom count, turns off its focus again and hides the keyboard; HIDE_NOT_ALWAYS
     * leaves a keyboard the user opened explicitly. It does nothing before buildChargeOptions has
     * created the field.
     */
    public void hideInput() {
        if (amountInput != null) {
            PayLog.log("QihooBiChargeHeader", "realHideInput");
            if (!amountInput.getText().toString().equals("")) {
                amountInput.setText("");
            }
            amountInput.setFocusableInTouchMode(false);
            amountInput.setFocusable(false);
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(amountInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The field must already have focus for the keyboard to attach to it; onClick requests focus
     * just before calling this.
     */
    public void showInput() {
        if (amountInput != null) {
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(amountInput, 0);
        }
    }

    /**
     * A 35dp centred text line, shown by showLoading while data loads.
     */
    private View createLoadingView() {

        LayoutParams loadParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 35F));
        loadParams.gravity = Gravity.CENTER;

        loadingText = new TextView(activity);
        loadingText.setLayoutParams(loadParams);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setText(StringResources.getString(StringResources.StringKey.loading_tip));
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 14F));
        loadingText.setTextColor(0xFF4B4B47);
        return loadingText;
    }

    /**
     * Entry point that fills the panel: it shows the loading text and loads the pay info for the
     * account with the extra argument "2". The build runs even when the load returns an error or
     * no data, so the panel then appears without an activity or an ad.
     */
    public void loadRechargeInfo() {
        showLoading();
        queryDone = false;
        PayInfoLoader task = new PayInfoLoader(activity, new AsyncCallbackRunner.DataCallback() {
            @Override
            public void onResult(final int errCode, final String errMsg, Object data) {
                handleResult(errCode, errMsg, (PayInfoLoader.PayInfo) data);
            }

            private void handleResult(int localErrCode, String localErrMsg, PayInfoLoader.PayInfo info) {
                PayLog.log("QihooBiChargeHeader", "localErrCode = ", localErrCode, " localErrMsg = ", localErrMsg);
                rechargeInfo = info;
                // When the server sends no time, serverTime keeps its previous value, which is 0
                // on the first load.
                if (rechargeInfo != null && rechargeInfo.getServerTime() != null) {
                    serverTime = parseTime(rechargeInfo.getServerTime());
                }
                // Pack counts must be read before the build, because the button labels and the
                // first price use them.
                loadPackCounts();
                checkPwdSwitchAndBuild();
            }
        });
        task.execute(new String[]{AccountHelper.getQid(), AccountHelper.getAccessToken(), "2"});
    }

    /**
     * Cancels any old timer first, so a reload never leaves two countdowns running. Only activity
     * type "2" counts down: inside the window it counts to the end, before the window it counts to
     * the start, and after the window it does nothing.
     */
    private void startCountdownIfNeeded() {
        cancelCountdown();
        if (rechargeInfo == null || rechargeInfo.getActivityType() == null) {
            return;
        }
        if (rechargeInfo.getActivityType().equals("2")) {
            if (isInActivity()) {
                startCountdown(rechargeInfo.getEndTime());
            } else if (isActivityNotStarted()) {
                startCountdown(rechargeInfo.getStartTime());
            }
        }
    }

    /**
     * A stored switch value of 2 first asks the server for the current password switches. A
     * successful answer is stored in PayConfig and in preferences, while a failure leaves them
     * unchanged. Both paths then build in the same order: the risk tip reads the switch, the
     * balance views must exist before the query shows the spinner, and activityInfoText must exist
     * before the countdown ticks.
     */
    private void checkPwdSwitchAndBuild() {
        if (PrefsUtil.getInt(activity, "pay_pwd_switch") == 2) {
            PasswordQueryTask passwordQueryTask = new PasswordQueryTask(activity, new AsyncCallbackRunner.DataCallback() {
                @Override
                public void onResult(int multiCountSvnId, String errMsg, Object data) {
                    handleResult(multiCountSvnId, errMsg, (PasswordQueryTask.Result) data);
                }

                private void handleResult(int multiCountSvnId, String errMsg, PasswordQueryTask.Result rs) {
                    hideLoading();
                    if (rs != null && rs.isSuccess()) {
                        PayConfig.setPayPwdSwitch(rs.isPayPwdOn() ? 1 : 0);
                        PayConfig.setQcoinPwdSwitch(rs.isQcoinPwdOn() ? 1 : 0);
                        PrefsUtil.putInt(activity, "pay_pwd_switch", rs.isPayPwdOn() ? 1 : 0);
                        PrefsUtil.putInt(activity, "qcoin_pwd_switch", rs.isQcoinPwdOn() ? 1 : 0);
                    }
                    // Removing old views first makes a reload replace the content instead of
                    // adding a second copy.
                    contentLayout.removeAllViews();
                    buildRiskSection();
                    buildBalanceRow();
                    buildChargeOptions();
                    startBalanceQuery("360bi");
                    startCountdownIfNeeded();
                }
            });
            passwordQueryTask.execute(new String[]{AccountHelper.getQid()});
        } else {
            hideLoading();
            contentLayout.removeAllViews();
            buildRiskSection();
            buildBalanceRow();
            buildChargeOptions();
            startBalanceQuery("360bi");
            startCountdownIfNeeded();
        }
    }

    /**
     * Used only while loadRechargeInfo waits for data.
     */
    private void showLoading() {
        loadingText.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
    }

    /**
     * Called once the data, and any password query, have come back.
     */
    private void hideLoading() {
        loadingText.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
    }

    /**
     * 余额查询结果回调
     */
    public interface QueryListener {
        /**
         * Called by queryBalance before the task starts.
         */
        void onQueryStart();

        /**
         * Receives "360bi", the balance times 100 or the sentinel -999999999, and the query's
         * silent flag; this class passes no extra args.
         */
        void onQueryResult(String payType, long balance, boolean silent, String... args);
    }


    /**
     * ImageView that forces its own height from its width: a 962px width gives 962 * 78 / 481 =
     * 156px.
     */
    public class QihooBiChargeTipImageView extends ImageView {

        public QihooBiChargeTipImageView(Context paramContext) {
            super(paramContext);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            // 高度按 481:78 的比例随宽度变化
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize * 78 / 481, MeasureSpec.EXACTLY);
            // Only the height spec is replaced; the width spec from the parent is passed on
            // unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
