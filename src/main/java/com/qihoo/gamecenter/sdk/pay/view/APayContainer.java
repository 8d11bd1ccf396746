/*
 * Builds and runs a payment screen inside a vertical LinearLayout. The public constructor reads
 * the payment Intent in initPayParams and then builds one of two layouts: a single scrolling page
 * when screenMode is 65282 (portrait), or one tab per pay type when it is 65281. startPayFlow
 * either waits for a tap on payButton (function code 1025) or starts a channel payment at once. A
 * tap runs validatePayAmount and then startPay or checkPayPassword; these build parameters from
 * the selected card, coupon and qcoin and hand them to PayDelegate.INSTANCE.startPay. Every
 * PayDelegate, query and activity-result callback funnels into handlePayResult, which sets
 * resultCode and picks the next step, with payIntent extras and fields such as payOrderId,
 * pendingAction and payInProgress carrying state between steps. callbackPayResult reports
 * resultCode to the host activity at most once, and subclasses supply the pay-type selector, the
 * coupon hook and the qcoin amount.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.DaikouStatistics;
import com.qihoo.gamecenter.sdk.common.app.AppInfo;
import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.AgreementPrefs;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.bank.BankCodeMapper;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderRepository;
import com.qihoo.gamecenter.sdk.pay.listener.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.dialog.PayDialog2;
import com.qihoo.gamecenter.sdk.pay.pwd.PayPwdVerifier;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.pay.res.PayViewFactory;
import com.qihoo.gamecenter.sdk.pay.task.DaikouSignQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.task.PasswordQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.PayResponse;
import com.qihoo.gamecenter.sdk.pay.task.SmsCountdown;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayHelper;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;
import com.qihoo.gamecenter.sdk.pay.util.RechargeInfoViewBuilder;
import com.qihoo.sdkplugging.event.PluginEventReporter;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通用支付视图容器抽象类
 */
public abstract class APayContainer extends LinearLayout implements View.OnClickListener, PayAmountListener {
    /**
     * Static, so it is shared by every instance; queryWapPayResult queries the order it holds and
     * then sets it back to null.
     */
    public static String pendingWapOrderId;
    /**
     * Static order id read only by the resultCode 4128 branch of onActivityResult, which passes it
     * to handlePayResult and then clears it so a later result cannot reuse it.
     */
    public static String lastPayOrderId;
    /**
     * Holds one of the three key strings below, chosen by refreshPayButtonAndTips and handed to
     * onCouponStatusChanged.
     */
    protected static String currentCouponStatus;
    /**
     * The three keys mean: coupons exist but none applies, a coupon applies to this amount, or
     * there are no coupons at all (also used in recharge and plugin-order modes).
     */
    public static String couponHasKey = "coupon_has";
    public static String couponHasSelectKey = "coupon_has_select";
    public static String couponNoKey = "coupon_no";
    /**
     * Starts at -1 in initPayParams. handlePayResult sets it to -2, 1, 0, 4010201 or 4009911
     * according to the status. Any other status leaves the previous value, and callbackPayResult
     * sends whatever is held here.
     */
    private int resultCode;
    /**
     * Card used for a quick-pay order. Null means a new card is entered in cardDetailInputor, and
     * a card with an empty bindId still needs its details typed; see hasSelectedBoundCard.
     */
    private BankCardInfo selectedBoundCard;
    /**
     * Filled by loadBoundCards with only the available cards. After a successful bind, the new
     * card is moved to index 0, and changePayTypeView shows this list.
     */
    private ArrayList boundCardList;
    private FrameLayout scrollContentFrame;
    private LinearLayout payTypeTipsLayout;
    private LinearLayout mobileCardTipsLayout;
    private LinearLayout contentLayout;
    private LinearLayout bankCardLayout;
    private PaySMSVerifyBox smsVerifyBox;
    private LinearLayout bankCardRow;
    private PayImgTextView bankCardNameView;
    private TextView bankCardTailView;
    private ChangePayTypeView changePayTypeView;
    private PayCardInfoInputor cardInfoInputor;
    private PayCardInfoInputor jcardInfoInputor;
    private PayHeaderBalanceView balanceHeaderView;
    /**
     * 65282 when isPortrait() is true, otherwise 65281. The value picks the layout, the paddings
     * of the bordered rows and whether tips rows are looked up per tab.
     */
    protected int screenMode;
    /**
     * Kept opposite to useNormalPay by every branch that sets it. When true, buildPayParams sends
     * bank_code ZFB_DAIKOU instead of MOBILE_ZFB, startPay first runs a sign query, and
     * applyDaikouExtras marks the intent.
     */
    private boolean useDaikouPay;
    /**
     * True only when the cached no_pwd_pay_array JSON starts with ZFB_DAIKOU (see
     * isDaikouCloudChannel); read only when supportDaikou was true at start-up.
     */
    private boolean supportNopwdPay;
    /**
     * True when the loaded pay types contain ZFB_DAIKOU; it is computed only if a zfb type exists,
     * so it stays false otherwise.
     */
    private boolean supportDaikou;
    private boolean hasAlipayChannel;
    private ImageCheckBox daikouCheckBox;
    /**
     * Per-user flag read from prefs under a key ending in qihoo_user_id. checkDaikouSignResult
     * sets the stored value to false after a first successful sign.
     */
    private boolean cachedUnBindedDaikou;
    private TextView daikouTipView;
    /**
     * Per-user flag re-read from prefs before each decision. It is written true by
     * checkDaikouSignResult once the sign query reports an account id.
     */
    private boolean isSignedDaikou;
    private String cachedNoPassword;
    private LinearLayout daikouRow;
    private ImageView daikouArrowView;
    private int functionCode;
    /**
     * Updated only by onPayAmountChanged while the current type is zfb. It starts at 0, which
     * makes refreshAlipayStatus clear useDaikouPay and keeps bindDaikouListeners from attaching
     * anything until a real amount arrives. The intent amount (getPayAmount) is a separate value.
     */
    private double payAmount;
    private PayCardDetailInputor cardDetailInputor;
    /**
     * Set through setOnBtnClickListener. The password and result paths (events 65293, 65316 and
     * 65317) call it without a null check, so it must be set before a payment can reach those
     * steps.
     */
    private LimitSetListener payViewCallback;
    /**
     * Server order id carried between steps: set by handlePayResult for the confirm, password and
     * SMS statuses, read as params[0] on do_pay_confirm and by the SMS box, and reset to "" when a
     * flow fails or finishes.
     */
    private String payOrderId;
    private ImageView adImageView;
    /**
     * Detail from the last onPayResult or result query. When it is non-null, the success/ongoing
     * branch of handlePayResult reports it instead of querying again.
     */
    private PayResponse.PayResponseDetail payResultInfo;
    /**
     * Fallback order id stored by setPayorderId; handlePayResult queries it when no order id came
     * with the status.
     */
    private String payOrderIdExtra;
    /**
     * Order number from the last onOrderCreated; checkDaikouSignResult uses it for its failure
     * report or result query.
     */
    private String lastOrderNo;
    private List payTypes;
    private String signUrl;
    /**
     * Set by onOrderCreated; checkDaikouSignResult does nothing until it is true.
     */
    private boolean payOrderCreated;
    /**
     * Upper bound (inclusive) on payAmount for the daikou checkbox; it comes from
     * getDaikouThreshold and defaults to 60.
     */
    private int noPwdPriceThreshold;
    /**
     * Created in startPayFlow once the coupon query starts; onActivityResult sends it message 0
     * after the coupon picker (request 108) returns, which starts the channel.
     */
    private Handler orderHandler;
    private PayDialog payTypeDialog;
    /**
     * Non-null while an order request is running. fetchOrderAndPay ignores further calls until the
     * task's callback sets it back to null.
     */
    private OrderRequestTask orderTask;
    private PasswordQueryTask pwdQueryTask;
    private PwdPayDialog pwdPayDialog;
    /**
     * Latest follow-up step posted by handlePayResult (SMS dialog or password keyboard). A
     * LOCERROR status posts it again so the user can retry the same step.
     */
    private Runnable pendingAction;
    private Drawable adDrawable;
    private boolean useNormalPay;
    protected long userInputAmount;
    protected CustButton payButton;
    protected Intent payIntent;
    protected Activity activity;
    protected PayType currentPayType;
    protected String couponId;
    protected String couponAmount;
    protected String couponLimit;
    protected String payToken;
    protected ViewPagerTabView tabView;
    /**
     * Screen size captured once in initPayParams; handleLayoutChange ignores layouts whose bottom
     * goes past its heightPixels.
     */
    DisplayMetrics displayMetrics;
    protected PayTypeView payTypeView;
    protected ArrayList couponInfoList;
    protected String logTag = "APayContainer";
    protected boolean skipAutoPay = false;
    private PayAmountSelectorGrid amountGrid = null;
    private PayDialog amountDialog = null;
    private TextView faceValueView = null;
    private LinearLayout faceValueRow = null;
    private boolean isBankCardBound = false;
    protected boolean couponEnabled = true;
    protected boolean qcoinEnabled = true;
    /**
     * Maps bank code to tab index, filled in buildPayTypeTabs. findPayTypeFrame unboxes the value,
     * so only codes that got a tab may be looked up.
     */
    protected HashMap tabIndexByType;
    /**
     * Stays 0 in this class; validatePayAmount reads it through getQcoinRate, which subclasses may
     * override.
     */
    private long qcoinRate;
    protected View headerView;
    private boolean hasAlipayInstalled;
    /**
     * Makes refreshAlipayStatus copy supportNopwdPay into the checkbox only the first time, so
     * later toggles by the user are not overwritten.
     */
    boolean daikouChecked;
    private View.OnClickListener payTypeClickListener;
    /**
     * Set true once fetchOrderAndPay has an order id, so a later startPay in recharge mode skips
     * fetching another order. Failures and callbackPayResult set it back to false.
     */
    private boolean payInProgress;
    /**
     * Guard that makes callbackPayResult deliver the result to the host activity only once,
     * however many exit paths call it.
     */
    private boolean callbackSent;
    /**
     * Bottom edge from the previous layout pass; -1 until the first pass, which handleLayoutChange
     * then uses as its baseline.
     */
    protected int lastKeyboardHeight;
    /**
     * Raised by applyDaikouExtras when a daikou payment starts; read from outside through
     * isSigning.
     */
    private boolean signing;
    protected PayResourceManager resourceManager;
    private PayFloatTip floatTip;

    /**
     * Shared setup run first by the public constructor, before payIntent or activity exist.
     * resourceManager must be assigned before floatTip is built, because the PayFloatTip
     * constructor reads that field for its background.
     */
    private APayContainer(Context paramContext) {
        super(paramContext);
        payTypeView = null;
        tabIndexByType = new HashMap<>();
        qcoinRate = 0L;
        headerView = null;
        hasAlipayInstalled = false;
        daikouChecked = false;
        // Shows the bound-card chooser in a new PayDialog on every tap. The chooser is built by
        // setupChangePayTypeView, so this throws if that has not run.
        payTypeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                if (changePayTypeView == null) {
                    throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
                }
                // A view can have only one parent; the chooser is detached from the previous
                // dialog first, or adding it to the new dialog would fail.
                ViewParent realParent = changePayTypeView.getParent();
                if (realParent instanceof ViewGroup) {
                    ((ViewGroup) realParent).removeView(changePayTypeView);
                }
                payTypeDialog = new PayDialog(activity);
                payTypeDialog.initialize2(APayContainer.this.screenMode);
                payTypeDialog.setDefaultSize(false);
                payTypeDialog.setHeaderTitle("选择付款方式", true, false);
                // Fixed 320dp wide; -2 is WRAP_CONTENT, so the height follows the chooser's
                // content.
                payTypeDialog.setContentViewSized(changePayTypeView, DimenUtil.dip2px(activity, 320.0F), -2);
                payTypeDialog.setContainerBackground(resourceManager.getDrawable(-1073741706));
                payTypeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });
                payTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                payTypeDialog.show();
            }
        };
        payInProgress = false;
        callbackSent = false;
        lastKeyboardHeight = -1;
        signing = false;
        this.logTag = "APayContainer";
        resourceManager = PayResourceManager.getInstance(paramContext);
        this.floatTip = new PayFloatTip(paramContext);
        // 1 is LinearLayout.VERTICAL, so the children added later stack top to bottom.
        setOrientation(1);
    }

    /**
     * The steps run in a fixed order. The coupon comes first, then initPayParams, which sets
     * payIntent, activity, screenMode and the daikou flags read by everything later. The layout
     * follows, then the listeners that need its views, and finally startPayFlow with the
     * function_code extra (default 0).
     */
    public APayContainer(Activity outerActivity, Intent intent, Handler responseHander, ArrayList couponInfoList, PayTypeView typeView) {
        this(outerActivity);
        this.payTypeView = typeView;
        this.couponInfoList = couponInfoList;
        // The first coupon of a non-empty list is preselected; a null or empty list leaves
        // couponId, couponAmount and couponLimit null, so no discount is applied anywhere.
        if (this.couponInfoList != null && this.couponInfoList.size() > 0) {
            setCouponInfo(((CouponInfo) this.couponInfoList.get(0)).getId(), ((CouponInfo) this.couponInfoList.get(0)).getAmount(), ((CouponInfo) this.couponInfoList.get(0)).getLimit());
        }
        initPayParams(outerActivity, intent);
        // Portrait gets one page with a card row and chooser; landscape gets one tab per pay type.
        // Both paths create payButton and the tips rows that later calls rely on.
        if (screenMode == 65282) {
            buildPayPageLayout();
            buildBankCardRow();
            loadBoundCards();
            setupChangePayTypeView();
        } else {
            buildPayTypeTabs();
        }
        // Called here while payAmount is still 0, so its amount test fails and nothing is attached
        // yet; onPayAmountChanged calls it again once a zfb amount is known.
        bindDaikouListeners();
        setupCouponListener();
        startPayFlow(payIntent.getIntExtra("function_code", 0));
    }

    /**
     * Thin wrapper so startPayFlow can pass its own activity and intent to
     * PayHelper.queryBoundCards.
     */
    private void queryBoundCards(Activity outerActivity, Intent intent, ListCallback listCallback) {
        PayHelper.queryBoundCards(outerActivity, intent, listCallback);
    }

    /**
     * Code 1025 only records the code and leaves the screen waiting for a tap. Any other code
     * starts a channel payment without a tap. For an amount PayHelper.isSpecialAmount accepts, it
     * calls buildChannelByCode at once. Otherwise it shows a loading dialog, runs the list query
     * and prepares orderHandler for the coupon picker's return.
     */
    @SuppressLint("HandlerLeak")
    private void startPayFlow(int functionCode) {
        this.functionCode = functionCode;
        if (functionCode != 1025) {
            if (!PayHelper.isSpecialAmount(getPayAmount())) {
                LoadingDialog.INSTANCE.show(activity,
                        StringResources.getString(StringResources.StringKey.pay_on_going));
                queryBoundCards(activity, this.payIntent, new ListCallback() {
                    @Override
                    public void onListReady(List llist) {
                        // With coupons the user picks one first; the picker's result (request
                        // 108) starts the channel.
                        LoadingDialog.INSTANCE.hide();
                        // An empty list means there is nothing to choose, so the channel starts
                        // immediately. Otherwise the amount goes into the intent for the picker,
                        // and the start waits for orderHandler.
                        if (llist.size() == 0) {
                            buildChannelByCode(APayContainer.this.functionCode);
                        } else {
                            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
                            AppUtil.openCouponSelector(activity, payIntent);
                        }
                    }
                });
                // Only message 0 starts the channel. onActivityResult sends it for request 108,
                // and only for function codes 1036 and 1035.
                orderHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            buildChannelByCode(APayContainer.this.functionCode);
                        }
                    }
                };
            } else {
                buildChannelByCode(this.functionCode);
            }
        }
    }

    /**
     * Builds a fixed PayType for 1036 (bank code MOBILE_WEIXIN) or 1035 (bank code zfb) with
     * hard-coded arguments and the same eight amount options. Any other code leaves payType null,
     * and submitChannelPay still runs with it.
     */
    private void buildChannelByCode(int functionCode) {
        PayType payType = null;
        if (functionCode == 1036) {
            String[] selector = new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
            payType = new PayType("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信付款", "去微信付款", 1.0F, "360bi", selector, null, 0, 5000, 1, 1);
        }
        if (functionCode == 1035) {
            String[] selector = new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
            payType = new PayType("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款", "去支付宝付款", 1.0F, "360bi", selector, null, 0, 5000, 1, 1);
        }
        submitChannelPay(payType, functionCode);
    }

    /**
     * Logs the channel stat event and writes pay_amount and the bank_code the server receives.
     * 1035 sends MOBILE_ZFB even though its PayType carries zfb, matching buildPayParams's
     * non-daikou route. The amount is saved for every code, including codes with no branch here.
     */
    private final void reportChannelSelected(int functionCode) {
        if (functionCode == 1036) {
            HashMap customData = StatUtils.buildMap(new String[]{"payType"}, new String[]{"weiXinPay"});
            StatUtils.onEvent(this.activity, "360sdk_pay_single_channel_weixin", customData);
            this.payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
            this.payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
        }
        if (functionCode == 1035) {
            HashMap customData = StatUtils.buildMap(new String[]{"payType"}, new String[]{"AliPay"});
            StatUtils.onEvent(this.activity, "360sdk_pay_single_channel_zhifubao", customData);
            this.payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
            this.payIntent.putExtra("bank_code", "MOBILE_ZFB");
        }
        AgreementPrefs.savePayAmount(this.activity.getApplicationContext(), Long.valueOf(getPayAmount()));
    }

    /**
     * Same listener wiring as doPay, but with no parameter array and no daikou extras; every
     * outcome ends in handlePayResult.
     */
    private void submitChannelPay(PayType pt, int functionCode) {
        reportChannelSelected(functionCode);
        PayDelegate.INSTANCE.startPay(this, this.activity, this.payIntent, pt, null, new PayDelegate.PayListener() {
            @Override
            public void onOrderCreated(String orderNo, boolean status, String message) {
                // true hides the loading dialog, and false keeps it up with the message. Either
                // way the order number is kept for checkDaikouSignResult.
                if (status) {
                    LoadingDialog.INSTANCE.hide();
                } else {
                    LoadingDialog.INSTANCE.show(activity, message);
                }
                APayContainer.this.payOrderCreated = true;
                APayContainer.this.lastOrderNo = orderNo;
            }

            @Override
            public void onStart() {
                LoadingDialog.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.pay_on_going));
            }

            @Override
            public void onProgress(boolean status, String text) {
                if (status) {
                    LoadingDialog.INSTANCE.hide();
                } else {
                    LoadingDialog.INSTANCE.show(activity, text);
                }
            }

            @Override
            public void onPayStatus(PayDelegate.PayStatus payStatus, String orderId, String extra) {
                LoadingDialog.INSTANCE.hide();
                handlePayResult(payStatus, orderId, extra);
            }

            // The detail is stored before handlePayResult runs, so its success branch can report
            // it instead of starting another query.
            @Override
            public void onPayResult(PayDelegate.PayStatus payStatus, String orderId, String errMsg, PayResponse.PayResponseDetail result) {
                LoadingDialog.INSTANCE.hide();
                APayContainer.this.payResultInfo = result;
                handlePayResult(payStatus, orderId, errMsg);
            }
        });
    }

    /**
     * True only when the text parses as a JSON array whose first element is the string ZFB_DAIKOU,
     * case ignored. For example, ["zfb_daikou","x"] gives true and ["MOBILE_ZFB"] gives false.
     * Empty text, bad JSON and an empty array all give false, because JSONArray.get(0) on an empty
     * array throws the JSONException caught below.
     */
    private boolean isDaikouCloudChannel(String sources) {
        PayLog.log(logTag, "云控通道arrayStr=" + sources);
        if (TextUtils.isEmpty(sources)) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(sources);
            String info = (String) array.get(0);
            PayLog.log(logTag, "云控通道info=" + info);
            return info.equalsIgnoreCase("ZFB_DAIKOU");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the checkbox, the two route flags and the button text for a zfb type, using payAmount
     * rather than the intent amount. Example with threshold 60: payAmount 30 for a signed user
     * with supportNopwdPay checks the box and picks daikou with the pay-now label. payAmount 80
     * hides the box and picks the plain route. A zero or negative amount only clears useDaikouPay.
     */
    protected void refreshAlipayStatus(PayType current) {
        if (current != null && "zfb".equals(current.getBankCode())) {
            double amount = this.payAmount;
            PayLog.log(logTag, "->refreshAliPayAndDaiKouStatus:amount=" + amount);
            if (amount != 0.0D && !(amount < 0.0D)) {
                // Until setAlipayTips has captured the checkbox and both views exist, nothing
                // changes here.
                if (daikouCheckBox != null && payButton != null && payTypeTipsLayout != null) {
                    boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
                    HookLog.log("jw", "isRecharge:" + isRecharge + ",tag:"
                            + (TextUtils.isEmpty(payIntent.getStringExtra("order_source")) ? false
                            : payIntent.getStringExtra("order_source").equals("1")));
                    // Recharge orders never offer daikou: the box is unchecked and hidden, and the
                    // plain route is forced.
                    if (isRecharge) {
                        setAlipayTips(payTypeTipsLayout);
                        daikouCheckBox.setChecked(false);
                        daikouCheckBox.setVisibility(View.GONE);
                        useDaikouPay = false;
                        useNormalPay = true;
                        payButton.setText("去支付宝付款");
                    } else {
                        // Only the first call seeds the box from supportNopwdPay; later calls keep
                        // whatever the user or a saved choice set.
                        if (!daikouChecked) {
                            daikouCheckBox.setChecked(supportNopwdPay);
                            daikouChecked = true;
                        }
                        // Daikou is offered only for 0 < payAmount <= noPwdPriceThreshold; any
                        // larger amount falls to the else branch at the end, which hides the box.
                        if (amount <= noPwdPriceThreshold && amount > 0.0D) {
                            cachedUnBindedDaikou = PrefsUtil.getBoolean(activity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
                            isSignedDaikou = PrefsUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
                            // Both values of cachedUnBindedDaikou lead through the same checks:
                            // signed with supportNopwdPay, unsigned without the app, then unsigned
                            // with the app. The true branch returns after each case, and the false
                            // branch below simply ends.
                            if (cachedUnBindedDaikou) {
                                if (isSignedDaikou && supportNopwdPay) {
                                    daikouCheckBox.setChecked(true);
                                    useDaikouPay = true;
                                    useNormalPay = false;
                                    payButton.setText("立即付款");
                                    setAlipayTips(payTypeTipsLayout);
                                    return;
                                }
                                if (!isSignedDaikou) {
                                    // Without the app package checked in initPayParams, an
                                    // unsigned user cannot open daikou, so the box is hidden and
                                    // the plain route is used.
                                    if (!hasAlipayInstalled) {
                                        daikouCheckBox.setVisibility(View.GONE);
                                        useDaikouPay = false;
                                        useNormalPay = true;
                                        setAlipayTips(payTypeTipsLayout);
                                        payButton.setText("去支付宝付款");
                                        return;
                                    }
                                    // A choice saved per qid by the row click listener overrides
                                    // the box's current state.
                                    if (PayHelper.hasDaikouChoice(activity, AccountHelper.getQid())) {
                                        daikouCheckBox.setChecked(PayHelper.getDaikouChoice(activity, AccountHelper.getQid()));
                                    }
                                    // Whenever supportDaikou holds, the box alone decides the
                                    // route and supportNopwdPay makes no difference. A checked box
                                    // gives daikou with the open-and-pay label; an unchecked one
                                    // gives the plain route.
                                    if (supportNopwdPay && supportDaikou) {
                                        if (daikouCheckBox.isChecked()) {
                                            useDaikouPay = true;
                                            useNormalPay = false;
                                            payButton.setText("确认开通并付款");
                                            setAlipayTips(payTypeTipsLayout);
                                            return;
                                        }
                                        useDaikouPay = false;
                                        useNormalPay = true;
                                        payButton.setText("去支付宝付款");
                                        setAlipayTips(payTypeTipsLayout);
                                        return;
                                    }
                                    if (!supportNopwdPay && supportDaikou) {
                                        if (daikouCheckBox.isChecked()) {
                                            useDaikouPay = true;
                                            useNormalPay = false;
                                            payButton.setText("确认开通并付款");
                                            setAlipayTips(payTypeTipsLayout);
                                            return;
                                        }
                                        useDaikouPay = false;
                                        useNormalPay = true;
                                        payButton.setText("去支付宝付款");
                                        setAlipayTips(payTypeTipsLayout);
                                        return;
                                    }
                                }
                            }
                            // This repeats the checks above for the case with no cached flag. A
                            // signed user without supportNopwdPay, or an unsigned one when
                            // supportDaikou is false, leaves the flags and the button as they
                            // were.
                            if (!cachedUnBindedDaikou) {
                                if (isSignedDaikou && supportNopwdPay) {
                                    daikouCheckBox.setChecked(true);
                                    useDaikouPay = true;
                                    useNormalPay = false;
                                    payButton.setText("立即付款");
                                    setAlipayTips(payTypeTipsLayout);
                                } else if (!isSignedDaikou) {
                                    if (!hasAlipayInstalled) {
                                        daikouCheckBox.setVisibility(View.GONE);
                                        useDaikouPay = false;
                                        useNormalPay = true;
                                        setAlipayTips(payTypeTipsLayout);
                                        payButton.setText("去支付宝付款");
                                    } else {
                                        if (PayHelper.hasDaikouChoice(activity, AccountHelper.getQid())) {
                                            daikouCheckBox.setChecked(PayHelper.getDaikouChoice(activity, AccountHelper.getQid()));
                                        }
                                        if (supportNopwdPay && supportDaikou) {
                                            if (daikouCheckBox.isChecked()) {
                                                useDaikouPay = true;
                                                useNormalPay = false;
                                                payButton.setText("确认开通并付款");
                                                setAlipayTips(payTypeTipsLayout);
                                            } else {
                                                useDaikouPay = false;
                                                useNormalPay = true;
                                                payButton.setText("去支付宝付款");
                                                setAlipayTips(payTypeTipsLayout);
                                            }
                                        } else if (!supportNopwdPay && supportDaikou) {
                                            if (daikouCheckBox.isChecked()) {
                                                useDaikouPay = true;
                                                useNormalPay = false;
                                                payButton.setText("确认开通并付款");
                                                setAlipayTips(payTypeTipsLayout);
                                            } else {
                                                useDaikouPay = false;
                                                useNormalPay = true;
                                                payButton.setText("去支付宝付款");
                                                setAlipayTips(payTypeTipsLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            daikouCheckBox.setVisibility(View.GONE);
                            useDaikouPay = false;
                            useNormalPay = true;
                            setAlipayTips(payTypeTipsLayout);
                            payButton.setText("去支付宝付款");
                        }
                    }
                }
            } else {
                useDaikouPay = false;
            }
        }
    }

    /**
     * Listeners are attached only when the three views exist, supportDaikou is true, 0 < payAmount
     * <= noPwdPriceThreshold, and either the app package is installed or the user is signed. Each
     * call replaces the previous listeners, and nothing here removes them when the amount later
     * leaves the range.
     */
    private void bindDaikouListeners() {
        if (this.daikouCheckBox != null && this.payButton != null && this.daikouRow != null) {
            double amount = payAmount;
            if (supportDaikou && !(amount > noPwdPriceThreshold) && !(amount <= 0.0D) && (hasAlipayInstalled || isSignedDaikou)) {
                // A tap on the row toggles the box itself, sets the route and label from the sign
                // state, and saves the choice per qid so refreshAlipayStatus restores it later. It
                // does nothing while the current type is not zfb.
                this.daikouRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("zfb".equals(currentPayType.getBankCode()) && supportDaikou) {
                            isSignedDaikou = PrefsUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
                            if (daikouCheckBox.isChecked()) {
                                daikouCheckBox.setChecked(false);
                                if (isSignedDaikou) {
                                    StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_sign_click_status", StatUtils.singleMap("isChecked", "false"));
                                } else {
                                    StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_click_status", StatUtils.singleMap("isChecked", "false"));
                                }
                                useDaikouPay = false;
                                useNormalPay = true;
                                payButton.setText("去支付宝付款");
                            } else {
                                daikouCheckBox.setChecked(true);
                                if (isSignedDaikou) {
                                    StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_sign_click_status", StatUtils.singleMap("isChecked", "true"));
                                    useDaikouPay = true;
                                    useNormalPay = false;
                                    payButton.setText("立即付款");
                                } else {
                                    StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_click_status", StatUtils.singleMap("isChecked", "true"));
                                    useDaikouPay = true;
                                    useNormalPay = false;
                                    payButton.setText("确认开通并付款");
                                }
                            }
                            PayHelper.setHasDaikouChoice(activity, AccountHelper.getQid(), true);
                            PayHelper.setDaikouChoice(activity, AccountHelper.getQid(), daikouCheckBox.isChecked());
                        }
                    }
                });
                // A tap on the box branches on the box's state at the time of the click. Unlike
                // the row listener, it neither toggles the box nor saves the choice.
                this.daikouCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSignedDaikou = PrefsUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
                        if (daikouCheckBox.isChecked()) {
                            if (isSignedDaikou) {
                                StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_sign_click_status", StatUtils.singleMap("isChecked", "true"));
                                useDaikouPay = true;
                                useNormalPay = false;
                                payButton.setText("立即付款");
                            } else {
                                StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_click_status", StatUtils.singleMap("isChecked", "true"));
                                useDaikouPay = true;
                                useNormalPay = false;
                                payButton.setText("确认开通并付款");
                            }
                        } else {
                            if (isSignedDaikou) {
                                StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_sign_click_status", StatUtils.singleMap("isChecked", "false"));
                            } else {
                                StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_click_status", StatUtils.singleMap("isChecked", "false"));
                            }
                            useDaikouPay = false;
                            useNormalPay = true;
                            payButton.setText("去支付宝付款");
                        }
                    }
                });
            }
        }
    }

    /**
     * payIntent must be stored before isPortrait, which reads it. supportDaikou is computed only
     * when a zfb type exists, and supportNopwdPay only when daikou is supported, so each flag
     * keeps its false default otherwise.
     */
    private void initPayParams(Activity outerActivity, Intent intent) {
        this.payIntent = intent;
        this.activity = outerActivity;
        screenMode = isPortrait() ? 65282 : 65281;
        resultCode = -1;
        displayMetrics = new DisplayMetrics();
        ((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        payTypes = PayTypeLoader.load(outerActivity, intent);
        this.noPwdPriceThreshold = getDaikouThreshold(payTypes);
        this.hasAlipayChannel = hasAlipayChannel(payTypes);
        this.hasAlipayInstalled = DimenUtil.isAppInstalled(this.activity, "com.eg.android.AlipayGphone");
        if (this.hasAlipayChannel) {
            this.supportDaikou = hasDaikouChannel(payTypes);
            if (this.supportDaikou) {
                // Cached cloud-config string from the Pay_config prefs file, with "" as the
                // default; isDaikouCloudChannel turns "" into false.
                cachedNoPassword = PrefsUtil.getString(this.activity, "no_pwd_pay_array", "", "Pay_config");
                this.supportNopwdPay = isDaikouCloudChannel(cachedNoPassword);
            }
        }
    }

    /**
     * Returns the max amount of the first ZFB_DAIKOU type divided by 100 with integer division, so
     * 5000 gives 50 and 5099 also gives 50. Without such a type the result is 60.
     */
    private int getDaikouThreshold(List<PayType> payTypeList) {
        for (PayType payType : payTypeList) {
            if (payType.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")) {
                return payType.getMaxAmount() / 100;
            }
        }
        return 60;
    }

    /**
     * Parses the qihoo_amount extra on every call; the parsing rules belong to
     * DimenUtil.parseLong.
     */
    public long getQihooAmount() {
        return DimenUtil.parseLong(this.payIntent.getStringExtra("qihoo_amount"));
    }

    /**
     * Page layout for screenMode 65282: a scroll view with weight 1 takes all height left over by
     * the ad image, the pay button and the version label added below it.
     */
    private void buildPayPageLayout() {
        int margin = DimenUtil.dip2px(this.activity, 10.0F);
        LinearLayout.LayoutParams contentParams = createLayoutParams(new int[]{-1});
        contentParams.weight = 1.0F;
        PayScrollView scrollContentView = new PayScrollView(this.activity);
        addView(scrollContentView, contentParams);
        scrollContentFrame = new FrameLayout(this.activity);
        scrollContentView.addView(this.scrollContentFrame, new ViewGroup.LayoutParams(-1, -1));
        this.scrollContentFrame.addView(buildPayTypeFrame(margin));
        final String adPic = this.payIntent.getStringExtra("ad_pic");
        final String adUrl = this.payIntent.getStringExtra("ad_url");
        LinearLayout.LayoutParams adLayout;
        // The ad image gets a fixed 350dp width with height w*78/481; with w = 700px, 700*78/481 =
        // 113px after integer division.
        if (screenMode == 65281) {
            adLayout = new LinearLayout.LayoutParams(-1, -2);
            adImageView = new QihooBiChargeTipImageView(this.activity);
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            int w = DimenUtil.dip2px(this.activity, 350.0F);
            int h = w * 78 / 481;
            adLayout = new LinearLayout.LayoutParams(w, h);
            adImageView = new ImageView(this.activity);
        }
        adLayout.topMargin = margin;
        adLayout.leftMargin = margin;
        adLayout.rightMargin = margin;
        adLayout.bottomMargin = margin;
        adImageView.setVisibility(View.GONE);
        adImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(adUrl)) {
                    QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
                    openDetailPage(adUrl);
                }
            }
        });
        // The ad picture is cached in the app cache directory under a name from FileNameUtils and
        // downloaded only when the file is missing. It stays hidden here; setHorizontalPayType or
        // the download callback shows it for the 360bi type.
        if (!TextUtils.isEmpty(adPic)) {
            String path = activity.getCacheDir() + "/" + FileNameUtils.toFileName(adPic);
            if (!new File(path).exists()) {
                downloadAdImage(adPic, path);
            } else {
                PayLog.log(logTag, "act_pic is exists");
                adDrawable = Drawable.createFromPath(path);
                adImageView.setImageDrawable(adDrawable);
            }
        }
        addView(adImageView, adLayout);
        LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams(-1, DimenUtil.dip2px(this.activity, 45.0F));
        payButtonParams.topMargin = margin;
        payButtonParams.leftMargin = DimenUtil.dip2px(this.activity, 25.0F);
        payButtonParams.rightMargin = DimenUtil.dip2px(this.activity, 25.0F);
        payButtonParams.bottomMargin = margin / 2;
        payButton = new CustButton(this.activity);
        payButton.setLayoutParams(payButtonParams);
        // Clicks land in this class's onClick, which validates and starts the payment; inputor
        // submit events are forwarded to the same method.
        payButton.setId(PayViewId.GO_PAY_ID.ordinal());
        payButton.setTextColor(-1);
        payButton.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 13.3F));
        resourceManager.setStateDrawable(payButton, -1073741670, -1073741668, -1073741669);
        payButton.initClickHook();
        payButton.attachClickHook();
        payButton.setOnClickListener(this);
        addView(payButton);
        LinearLayout.LayoutParams versionLayout = createLayoutParams(new int[]{-1, -2});
        versionLayout.topMargin = margin / 8;
        versionLayout.bottomMargin = margin / 8;
        versionLayout.rightMargin = DimenUtil.dip2px(this.activity, 25.0F);
        versionLayout.leftMargin = margin;
        TextView versionView = new TextView(this.activity);
        versionView.setText("2.1.4");
        versionView.setLayoutParams(versionLayout);
        versionView.setGravity(85);
        versionView.setTextColor(-5657684);
        versionView.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 10.0F));
        addView(versionView);
    }

    /**
     * The child order here matters: the pay-type selector at index 0, then the tips row,
     * bankCardLayout and the tips block. setHorizontalPayType inserts the balance header at index
     * 1, just below the selector.
     */
    private View buildPayTypeFrame(int margin) {
        contentLayout = new LinearLayout(this.activity);
        contentLayout.setOrientation(1);
        contentLayout.setPadding(DimenUtil.dip2px(getContext(), 25.0F), DimenUtil.dip2px(getContext(), 15.0F), DimenUtil.dip2px(getContext(), 25.0F), DimenUtil.dip2px(getContext(), 15.0F));
        contentLayout.addView(this.createPayTypeView(margin));
        this.payTypeTipsLayout = createTipsRow(contentLayout, margin, false);
        // The first setAlipayTips call also captures the daikou row, checkbox, tip text and arrow
        // from this tips row; later calls reuse those views.
        setAlipayTips(this.payTypeTipsLayout);
        this.bankCardLayout = new LinearLayout(this.activity);
        this.bankCardLayout.setOrientation(1);
        this.bankCardLayout.setLayoutParams(createLayoutParams(new int[]{-1}));
        contentLayout.addView(this.bankCardLayout);
        this.mobileCardTipsLayout = createTipsBlock(contentLayout, margin);
        return contentLayout;
    }

    /**
     * Builds a hidden row with the nested layout [checkbox, text, arrow]. setCardTips and
     * setAlipayTips reach these by child index, so that order must not change. The arrow opens the
     * recharge explanation for the current pay type.
     */
    private final LinearLayout createTipsRow(ViewGroup container, int margin, boolean hasSeparator) {
        LinearLayout.LayoutParams tipsBarParams = createLayoutParams(new int[]{-1});
        LinearLayout tipsBarLayout = new LinearLayout(this.activity);
        tipsBarLayout.setLayoutParams(tipsBarParams);
        tipsBarLayout.setBackgroundColor(-1);
        tipsBarLayout.setVisibility(View.GONE);
        tipsBarLayout.setOrientation(0);
        // With a separator, the 1px bottom padding lets the parent's background show as a line
        // under the row.
        tipsBarLayout.setPadding(0, 0, 0, hasSeparator ? 1 : 0);
        container.addView(tipsBarLayout);
        LinearLayout.LayoutParams textBarParams = createLayoutParams(new int[]{-2, -1});
        LinearLayout textBarLayout = new LinearLayout(this.activity);
        textBarLayout.setLayoutParams(textBarParams);
        textBarLayout.setBackgroundColor(-1);
        textBarLayout.setOrientation(0);
        tipsBarLayout.addView(textBarLayout);
        LinearLayout.LayoutParams checkParams = createLayoutParams(new int[]{DimenUtil.dip2px(this.activity, 15.0F), DimenUtil.dip2px(this.activity, 15.0F)});
        checkParams.rightMargin = DimenUtil.dip2px(this.activity, 4.0F);
        checkParams.topMargin = DimenUtil.dip2px(this.activity, 3.0F);
        ImageCheckBox checkBox = new ImageCheckBox(this.activity);
        checkBox.setChecked(false);
        checkBox.setLayoutParams(checkParams);
        checkBox.setVisibility(View.GONE);
        textBarLayout.addView(checkBox);
        LinearLayout.LayoutParams contentParams = createLayoutParams(new int[]{-2});
        TextView infoText = PayViewFactory.createTextView(this.activity, contentParams);
        infoText.setLayoutParams(contentParams);
        infoText.setSingleLine();
        infoText.setPadding(0, 0, 0, margin);
        textBarLayout.addView(infoText);
        LinearLayout.LayoutParams arrowParams = createLayoutParams(new int[]{DimenUtil.dip2px(this.activity, 16.0F), DimenUtil.dip2px(this.activity, 16.0F)});
        arrowParams.leftMargin = DimenUtil.dip2px(this.activity, 6.0F);
        arrowParams.topMargin = DimenUtil.dip2px(this.activity, 3.0F);
        ImageView arrowImage = new ImageView(this.activity);
        arrowImage.setLayoutParams(arrowParams);
        arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
        resourceManager.setStateDrawable(arrowImage, 1073741921, 1073741922, 1073741922);
        textBarLayout.addView(arrowImage);
        arrowImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRechargeInfo();
            }
        });
        return tipsBarLayout;
    }

    /**
     * Only screenMode 65281 with padding enabled gets the 1px bottom line; every other case sets
     * 0. payTypeTipsLayout must already be set, because the padding is applied to it outside the
     * null check.
     */
    void setInfoPadding(boolean paddingEnabled) {
        int padding = 0;
        if ((this.screenMode == 65281) && (this.payTypeTipsLayout != null) && (paddingEnabled)) {
            padding = 1;
        }
        this.payTypeTipsLayout.setPadding(0, 0, 0, padding);
    }

    /**
     * Builds a hidden, right-aligned block of [text, underlined link]; setTipsWithHtml fills these
     * by child index. Both the link and the tips row arrow open showRechargeInfo.
     */
    private final LinearLayout createTipsBlock(ViewGroup container, int margin) {
        LinearLayout.LayoutParams blockParams = createLayoutParams(new int[]{-1});
        blockParams.topMargin = margin;
        blockParams.bottomMargin = margin;
        LinearLayout blockLayout = new LinearLayout(this.activity);
        blockLayout.setLayoutParams(blockParams);
        blockLayout.setVisibility(View.GONE);
        blockLayout.setOrientation(1);
        blockLayout.setGravity(5);
        container.addView(blockLayout);
        LinearLayout.LayoutParams textBarParams = createLayoutParams(new int[]{-1});
        TextView textView = new TextView(this.activity);
        textView.setLayoutParams(textBarParams);
        textView.setTextColor(-10066330);
        textView.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 15.0F));
        textView.setVisibility(View.GONE);
        textView.setLineSpacing(DimenUtil.dip2px(this.activity, 4.0F), 1.0F);
        blockLayout.addView(textView);
        LinearLayout.LayoutParams linkParams = createLayoutParams(new int[0]);
        linkParams.topMargin = DimenUtil.dip2px(this.activity, 4.0F);
        TextView linkView = new TextView(this.activity);
        linkView.getPaint().setUnderlineText(true);
        linkView.setLayoutParams(linkParams);
        // The first matching state set wins: an enabled, not-pressed link uses the first colour,
        // and a press switches to the second.
        linkView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_enabled, -android.R.attr.state_pressed},
                {android.R.attr.state_enabled, android.R.attr.state_pressed}}, new int[]{-16750900, -10066330}));
        linkView.setGravity(5);
        linkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRechargeInfo();
            }
        });
        linkView.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 15.0F));
        blockLayout.addView(linkView);
        return blockLayout;
    }

    /**
     * Builds the tappable card row (bank icon and name, card tail, arrow), which opens the chooser
     * through payTypeClickListener. The row is wrapped in bankCardRow, whose grey background shows
     * through 1px paddings as a border. It also creates a hidden cardDetailInputor;
     * addCardDetailInputor later adds both to a layout.
     */
    private final void buildBankCardRow() {
        DimenUtil.dip2px(this.activity, 10.0F);
        createLayoutParams(new int[]{-1});
        LinearLayout.LayoutParams rowParams = createLayoutParams(new int[]{-1, DimenUtil.dip2px(this.activity, 45.0F)});
        LinearLayout headerContent = new LinearLayout(this.activity);
        headerContent.setLayoutParams(rowParams);
        resourceManager.setStateBackgroundColor(headerContent, -1, -3355444, -3355444);
        headerContent.setOrientation(0);
        headerContent.setGravity(16);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-2, -2);
        this.bankCardNameView = new PayImgTextView(this.activity);
        this.bankCardNameView.setLayoutParams(nameParams);
        this.bankCardNameView.setIconPosition(1);
        this.bankCardNameView.setTextColor(-13421773);
        this.bankCardNameView.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 16.0F));
        this.bankCardNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.bankCardNameView.setSingleLine();
        LinearLayout.LayoutParams tailParams = new LinearLayout.LayoutParams(-2, -2, 1.0F);
        this.bankCardTailView = new TextView(this.activity);
        this.bankCardTailView.setLayoutParams(tailParams);
        this.bankCardTailView.setSingleLine();
        this.bankCardTailView.setGravity(16);
        this.bankCardTailView.setTextColor(-10066330);
        this.bankCardTailView.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 14.0F));
        LinearLayout.LayoutParams rightParams = createLayoutParams(new int[]{DimenUtil.dip2px(this.activity, 40.0F), -1});
        RelativeLayout rightLayout = new RelativeLayout(this.activity);
        rightLayout.setLayoutParams(rightParams);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(DimenUtil.dip2px(this.activity, 9.0F), DimenUtil.dip2px(this.activity, 15.0F));
        arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        ImageView arrowImage = new ImageView(this.activity);
        arrowImage.setLayoutParams(arrowParams);
        arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
        resourceManager.setStateDrawable(arrowImage, 1073742045, 1073742046, 1073742046);
        rightLayout.addView(arrowImage);
        headerContent.addView(this.bankCardNameView);
        headerContent.addView(this.bankCardTailView);
        headerContent.addView(rightLayout);
        headerContent.setOnClickListener(this.payTypeClickListener);
        this.bankCardRow = new LinearLayout(this.activity);
        LinearLayout.LayoutParams rowContentParams = new LinearLayout.LayoutParams(-1, -2);
        // Portrait draws the border on the left, top and right; otherwise only a bottom line
        // shows.
        if (screenMode == 65282) {
            bankCardRow.setPadding(1, 1, 1, 0);
            headerContent.setPadding(DimenUtil.dip2px(activity, 12.0f), 0, 0, 0);
        } else {
            bankCardRow.setPadding(0, 0, 0, 1);
        }
        this.bankCardRow.setLayoutParams(rowContentParams);
        this.bankCardRow.setBackgroundColor(-3355444);
        this.bankCardRow.addView(headerContent);
        LinearLayout.LayoutParams inputParams = createLayoutParams(new int[]{-1});
        this.cardDetailInputor = new PayCardDetailInputor(this.activity);
        this.cardDetailInputor.setScreenMode(screenMode);
        this.cardDetailInputor.setVisibility(View.GONE);
        this.cardDetailInputor.setLayoutParams(inputParams);
        // The inputor reports three events: 65291 forwards to onClick as if payButton were tapped,
        // 65298 carries the bind result in values[0], and 65303 shows the failure dialog.
        this.cardDetailInputor.setStepListener(new LimitSetListener() {
            @Override
            public void onEvent(int index, View v, Object... values) {
                switch (index) {
                    case 65291:
                        APayContainer.this.onClick(v);
                        break;
                    case 65298: { //绑卡成功
                        Boolean success = (Boolean) DimenUtil.getArg(0, values, Boolean.class);
                        BankCardInfo bindedCard = cardDetailInputor.getCurrentCard();
                        // loadBoundCards resets selectedBoundCard to the first available card; the
                        // lines below replace that choice with the card just bound.
                        if (success != null && success && bindedCard != null) {
                            loadBoundCards();
                            bankCardRow.setVisibility(View.VISIBLE);
                            // The card may also be in the reloaded list: that entry goes, so it
                            // shows once, first, and the label is drawn from it.
                            for (int i = boundCardList.size() - 1; i >= 0; i--) {
                                if (TextUtils.equals(((BankCardInfo) boundCardList.get(i)).getCardId(), bindedCard.getCardId())) {
                                    boundCardList.remove(i);
                                }
                            }
                            boundCardList.add(0, bindedCard);
                            selectedBoundCard = bindedCard;
                            // The chooser gets the new list and marks index 0, the card just
                            // bound, as selected.
                            changePayTypeView.setBoundCardList(boundCardList, "添加新的银行卡");
                            changePayTypeView.setOnSelected(0);
                            bankCardNameView.setImageDrawable(resourceManager.getDrawable(BankCodeMapper.getIconId(selectedBoundCard.getBankCode())), DimenUtil.dip2px(APayContainer.this.getContext(), 16.0F), DimenUtil.dip2px(APayContainer.this.getContext(), 16.0F));
                            bankCardNameView.setText(selectedBoundCard.getBankName() + selectedBoundCard.getCardTypeName());
                            // Html.fromHtml turns &nbsp; into a non-breaking space, so a tail of
                            // 1234 shows in the brackets without a line break before the number.
                            bankCardTailView.setText(Html.fromHtml("(尾号&nbsp;" + selectedBoundCard.getCardTail()) + ")");
                            payButton.setText("下一步");
                            if (screenMode == 65282) {
                                bankCardRow.setPadding(1, 1, 1, 0);
                            } else {
                                bankCardRow.setPadding(0, 0, 0, 1);
                            }
                        }
                        break;
                    }
                    case 65303:
                        showPayFailDialog("access token不可用", null);
                        break;
                    default:
                        break;
                }
            }
        });
        this.cardDetailInputor.setOnBindBankCardPotocalClickListener(new PayCardDetailInputor.BindCardCallback() {
            @Override
            public void onCloseClick() {
                showBankNotice();
            }

            @Override
            public void onAgreementClick() {
                // The agreement page opens only when a network is available; otherwise a toast is
                // shown and nothing opens.
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    openAgreementPage();
                } else {
                    ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.network_not_connected));
                }
            }

            @Override
            public void onHelpClick() {
                showReservedPhoneNotice();
            }
        });
    }

    /**
     * Creates the chooser once and refreshes its list and callback on each call. Event 65295
     * selects the bound card whose index is in values[0]; any other event means the add-new-card
     * entry was chosen.
     */
    private final void setupChangePayTypeView() {
        if (this.changePayTypeView == null) {
            this.changePayTypeView = new ChangePayTypeView(this.activity, this.payIntent, ChangePayTypeView.ADD_NEW_CARD);
            this.changePayTypeView.setStyle(1);
        }
        this.changePayTypeView.setBoundCardList(this.boundCardList, ChangePayTypeView.ADD_NEW_CARD);
        this.changePayTypeView.setCallback(new LimitSetListener() {
            @Override
            public void onEvent(int index, View v, Object... values) {
                // In the tabbed layout, the tips row to update is the first child of the inner
                // layout in the quick-pay tab, not the field left over from building the tabs.
                if (screenMode == 65281) {
                    payTypeTipsLayout = findPayTypeLayout("BANK_QUICKPAY");
                    payTypeTipsLayout = (LinearLayout) payTypeTipsLayout.getChildAt(0);
                }
                if (index == 65295) {
                    int selected;
                    if ((values != null) && (values.length > 0) && ((values[0] instanceof Integer))) {
                        selected = ((Integer) values[0]);
                    } else {
                        selected = Integer.MAX_VALUE;
                    }
                    // An index of -1 leaves the current card unchanged; the dialog is still
                    // dismissed below.
                    if (selected != -1) {
                        selectedBoundCard = (BankCardInfo) boundCardList.get(selected);
                        BankCardInfo info = (BankCardInfo) boundCardList.get(selected);
                        // An empty bindId means the card is known but not bound, so its details
                        // must be filled in. The inputor is shown with the card prefilled and the
                        // button moves to the next step. A bound card hides the inputor and uses
                        // the pay type's own button text.
                        if (TextUtils.isEmpty(info.getBindId())) {
                            cardDetailInputor.setVisibility(View.VISIBLE);
                            APayContainer.this.setCardTips(payTypeTipsLayout, new String[]{"填写银行卡详细信息"});
                            cardDetailInputor.showBankCard(info);
                            payButton.setText("下一步");
                        } else {
                            cardDetailInputor.setVisibility(View.GONE);
                            APayContainer.this.setCardTips(payTypeTipsLayout, new String[]{"使用已关联的银行卡进行支付"});
                            payButton.setText(currentPayType.getButtonText());
                        }
                        selectedBoundCard = info;
                        bankCardNameView.setImageDrawable(resourceManager.getDrawable(BankCodeMapper.getIconId(selectedBoundCard.getBankCode())), DimenUtil.dip2px(APayContainer.this.getContext(), 16.0F), DimenUtil.dip2px(APayContainer.this.getContext(), 16.0F));
                        bankCardNameView.setText("使用" + selectedBoundCard.getBankName() + selectedBoundCard.getCardTypeName());
                        bankCardTailView.setText(Html.fromHtml("(尾号&nbsp;" + selectedBoundCard.getCardTail()) + ")支付");
                    }
                    if (APayContainer.this.payTypeDialog != null) {
                        APayContainer.this.payTypeDialog.dismiss();
                    }
                } else {
                    //选择添加其他银行卡，清空记录的已关联的卡
                    APayContainer.this.selectedBoundCard = null;
                    // With selectedBoundCard cleared, hasSelectedBoundCard is false, so
                    // buildPayParams takes the card data from cardDetailInputor.
                    QHStatDo.event("360sdk_paycenter_selector_add_newcard_click", null);
                    APayContainer.this.showBankCardButtonText(ChangePayTypeView.ADD_NEW_CARD);
                    if (APayContainer.this.payTypeDialog != null) {
                        APayContainer.this.payTypeDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Called by setHorizontalPayType before the new type's views go in. It removes the balance
     * header and every view in bankCardLayout, so the row and inputors can be added again without
     * still having a parent. It also re-enables the button and clears the CVV field.
     */
    private final void resetCardInputs() {
        if (this.contentLayout != null) {
            this.contentLayout.removeView(this.balanceHeaderView);
        }
        if (this.bankCardLayout != null) {
            this.bankCardLayout.removeAllViews();
        }
        this.payButton.setEnabled(true);
        if (this.cardDetailInputor != null) {
            this.cardDetailInputor.setValue(PayCardDetailInputor.cvvId, "");
        }
    }

    /**
     * bankCardRow and cardDetailInputor must not have a parent yet; resetCardInputs or a freshly
     * built bankCardLayout ensures that. Focus starts on the card number field.
     */
    private final void addCardDetailInputor(ViewGroup parentLayout) {
        parentLayout.addView(this.bankCardRow);
        parentLayout.addView(this.cardDetailInputor);
        this.cardDetailInputor.requestFocus();
        this.cardDetailInputor.focusField(PayCardDetailInputor.cardNoId);
    }

    /**
     * The inputor is created once and reused across type switches. The face-value row goes first
     * so it sits above the card fields, and submit events from the inputor go to onClick.
     */
    private final void addCardInfoInputor(ViewGroup parentLayout, PayType payType) {
        if (this.cardInfoInputor == null) {
            this.cardInfoInputor = new PayCardInfoInputor(this.activity, true);
            this.cardInfoInputor.setScreenMode(screenMode);
            this.cardInfoInputor.setCallback(new LimitSetListener() {
                @Override
                public void onEvent(int index, View v, Object... values) {
                    if (index == 65291) {
                        APayContainer.this.onClick(v);
                    }
                }
            });
        }
        showFaceValueRow(parentLayout, createLayoutParams(new int[]{-1, DimenUtil.dip2px(this.activity, 45.0F)}), payType);
        parentLayout.addView(this.cardInfoInputor, createLayoutParams(new int[]{-1}));
        this.cardInfoInputor.requestFocus();
    }

    /**
     * Same reuse pattern as addCardInfoInputor, but without the face-value row.
     */
    private final void addJcardInputor(ViewGroup parentLayout) {
        if (this.jcardInfoInputor == null) {
            this.jcardInfoInputor = new PayCardInfoInputor(this.activity, false);
            this.jcardInfoInputor.setScreenMode(screenMode);
            this.jcardInfoInputor.setCallback(new LimitSetListener() {
                @Override
                public void onEvent(int index, View v, Object... data) {
                    if (index == 65291) {
                        APayContainer.this.onClick(v);
                    }
                }
            });
        }
        parentLayout.addView(this.jcardInfoInputor, createLayoutParams(new int[]{-1}));
        this.jcardInfoInputor.requestFocus();
    }

    /**
     * Rebuilds the list in place from PayOrderRepository, keeping only cards with isAvailable()
     * true. It selects the first one, or null when none remain.
     */
    private final void loadBoundCards() {
        ArrayList loadedCards = PayOrderRepository.getBoundCards();
        if (this.boundCardList == null) {
            this.boundCardList = new ArrayList<>();
        } else {
            this.boundCardList.clear();
        }
        this.selectedBoundCard = null;
        for (BankCardInfo c : (ArrayList<BankCardInfo>) loadedCards) {
            if (c.isAvailable()) {
                this.boundCardList.add(c);
            }
        }
        if (!this.boundCardList.isEmpty()) {
            this.selectedBoundCard = (BankCardInfo) this.boundCardList.get(0);
        }
    }

    /**
     * True only for a selected card that has a bindId. A selected card without one counts as a new
     * card in buildPayParams, the SMS data getter and checkPayPassword.
     */
    private boolean hasSelectedBoundCard() {
        return (this.selectedBoundCard != null) && (!TextUtils.isEmpty(this.selectedBoundCard.getBindId()));
    }

    public final void setUserInputAmount(long userInputAmount) {
        this.userInputAmount = userInputAmount;
    }

    /**
     * Works on a row from createTipsRow and always hides its checkbox. Null or no strings hide the
     * row and clear the text. One string shows it without the arrow. Two or more also show the
     * arrow; only the first string's text is used, so setCardTips(row, tip, "") is how callers get
     * the arrow.
     */
    protected final void setCardTips(LinearLayout tipsLayout, String... text) {
        if (tipsLayout != null) {
            LinearLayout localLinearLayout = (LinearLayout) tipsLayout.getChildAt(0);
            ((ImageCheckBox) localLinearLayout.getChildAt(0)).setVisibility(View.GONE);
            TextView detailText = (TextView) localLinearLayout.getChildAt(1);
            ImageView arrowImage = (ImageView) localLinearLayout.getChildAt(2);
            if ((text != null) && (text.length > 0)) {
                tipsLayout.setVisibility(View.VISIBLE);
                detailText.setSingleLine();
                detailText.setText(text[0]);
                arrowImage.setVisibility(View.GONE);
                if (text.length > 1) {
                    arrowImage.setVisibility(View.VISIBLE);
                }
            } else {
                tipsLayout.setVisibility(View.GONE);
                detailText.setText("");
            }
        }
    }

    /**
     * The daikou fields are filled from the first row passed and not replaced later. Visibility is
     * applied to the row passed in, while text and checkbox changes go to those cached views.
     */
    protected final void setAlipayTips(LinearLayout tipsLayout) {
        if (tipsLayout != null) {
            if (daikouRow == null) {
                this.daikouRow = (LinearLayout) tipsLayout.getChildAt(0);
            }
            if (daikouCheckBox == null) {
                this.daikouCheckBox = (ImageCheckBox) this.daikouRow.getChildAt(0);
            }
            if (daikouTipView == null) {
                this.daikouTipView = (TextView) this.daikouRow.getChildAt(1);
            }
            if (daikouArrowView == null) {
                this.daikouArrowView = (ImageView) this.daikouRow.getChildAt(2);
            }
            tipsLayout.setVisibility(View.VISIBLE);
            this.daikouArrowView.setVisibility(View.GONE);
            double amount = payAmount;
            PayLog.log(logTag, "->setPayTypeTipsForAlipay:amount=" + amount);
            // A zero or negative payAmount makes the row visible and hides the arrow but leaves
            // the texts and checkbox as they were.
            if (amount != 0.0D && !(amount < 0.0D)) {
                boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
                if (!TextUtils.isEmpty(payIntent.getStringExtra("order_source"))) {
                    payIntent.getStringExtra("order_source").equals("1");
                }
                if (isRecharge) {
                    daikouCheckBox.setVisibility(View.GONE);
                    daikouTipView.setText("确认无误后去支付宝付款");
                } else if ((amount <= this.noPwdPriceThreshold) && (amount > 0.0D)) {
                    if (supportDaikou) {
                        cachedUnBindedDaikou = PrefsUtil.getBoolean(activity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
                        isSignedDaikou = PrefsUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
                        daikouCheckBox.setVisibility(View.VISIBLE);
                        if (isSignedDaikou) {
                            daikouTipView.setText("使用小额免密支付，享受免密便捷支付体验。");
                        } else if (!hasAlipayInstalled) {
                            daikouTipView.setText("确认无误后去支付宝付款");
                            daikouCheckBox.setVisibility(View.GONE);
                        } else {
                            daikouTipView.setText("开通小额免密支付，享受免密便捷支付体验。");
                        }
                    } else {
                        daikouCheckBox.setVisibility(View.GONE);
                        daikouTipView.setText("确认无误后去支付宝付款");
                    }
                } else {
                    daikouCheckBox.setVisibility(View.GONE);
                    daikouTipView.setText("确认无误后去支付宝付款");
                }
            }
        }
    }

    /**
     * Case-insensitive scan for a ZFB_DAIKOU type; an empty list gives false.
     */
    private boolean hasDaikouChannel(List<PayType> payTypeList) {
        for (PayType payType : payTypeList) {
            if (payType.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches only the code zfb, case ignored; a list with just ZFB_DAIKOU gives false here.
     */
    private boolean hasAlipayChannel(List<PayType> payTypeList) {
        for (PayType payType : payTypeList) {
            if (payType.getBankCode().equalsIgnoreCase("zfb")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on a block from createTipsBlock: text[0] is rendered as HTML into the first view, and
     * text[1], when given, goes as plain text into the link. Null or no strings hide the block and
     * clear both views.
     */
    protected final void setTipsWithHtml(LinearLayout tipsLayout, String... text) {
        if (tipsLayout != null) {
            TextView detailView = (TextView) tipsLayout.getChildAt(0);
            TextView settingView = (TextView) tipsLayout.getChildAt(1);
            if ((text != null) && (text.length > 0)) {
                tipsLayout.setVisibility(View.VISIBLE);
                if (text.length >= 1) {
                    detailView.setText(Html.fromHtml(text[0]));
                    detailView.setVisibility(View.VISIBLE);
                    if (text.length > 1) {
                        settingView.setVisibility(View.VISIBLE);
                        settingView.setText(text[1]);
                    } else {
                        settingView.setVisibility(View.GONE);
                        settingView.setText("");
                    }
                }
            } else {
                tipsLayout.setVisibility(View.GONE);
                detailView.setText("");
                settingView.setText("");
            }
        }
    }

    public void setOnBtnClickListener(LimitSetListener callback) {
        this.payViewCallback = callback;
    }

    /**
     * The values are stored as strings. getCouponLimit and validatePayAmount parse them with
     * Long.parseLong, so a non-numeric amount or limit throws NumberFormatException there.
     */
    public void setCouponInfo(String id, String amount, String limit) {
        this.couponId = id;
        this.couponAmount = amount;
        this.couponLimit = limit;
    }

    public final void setCouponInfoList(ArrayList list) {
        this.couponInfoList = list;
    }

    /**
     * Checks the amount against the type's max and the input fields before anything is sent.
     * Example: amount 5000, coupon 500 with limit 1000, no qcoin, max 3000 gives 5000 - 500 = 4500
     * > 3000, so a toast is shown and false returned. Failing fields put a float tip at the field;
     * false means onClick stops.
     */
    protected boolean validatePayAmount() {
        Pair error = null;
        String type = getPayType();
        if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            // The coupon counts only when its amount is set and the order reaches the limit; qcoin
            // counts only when the subclass reports it used.
            Long totalAmount = getPayAmount() - (!TextUtils.isEmpty(this.couponAmount) && getPayAmount() >= getCouponLimit() ? Long.parseLong(this.couponAmount) : 0L) - (isQcoinUsed() ? getQcoinAmount() : 0L);
            // A net amount at or below zero is still refused when the gross amount exceeds the
            // max, because a fully discounted order passes the gross amount on to the channel.
            if (totalAmount > 0L && totalAmount > this.currentPayType.getMaxAmount() || totalAmount <= 0L && this.currentPayType.getMaxAmount() < getPayAmount()) {
                ToastUtil.show(this.activity, "支付金额过大，请更改金额或使用其它支付");
                return false;
            }
            if (this.cardDetailInputor.hasVisibleField()) {
                error = this.cardDetailInputor.findInvalidField();
                // All fields are valid but the card is not yet verified (state 0), so verification
                // starts and the payment waits. The inputor's 65291 event later calls onClick
                // again.
                if ((error == null) && (this.cardDetailInputor.getState() == 0)) {
                    this.cardDetailInputor.verifyBankCard(this.cardDetailInputor.getBankCardInfo(), null, null);
                    return false;
                }
            } else {
                error = null;
            }
        } else if ("MOBILE_CARD".equalsIgnoreCase(type)) {
            error = this.cardInfoInputor.validate();
        } else if ("JCARD".equalsIgnoreCase(type)) {
            error = this.jcardInfoInputor.validate();
        }
        boolean result;
        // The Pair holds the offending field view first and the message second.
        if (error != null) {
            ((View) error.first).requestFocus();
            showCouponTip((String) error.second, (View) error.first);
            result = false;
        } else {
            if (this.balanceHeaderView != null) {
                long balance = this.balanceHeaderView.getBalance();
                // For 360bi, a balance below the amount sends the user to a recharge flow when the
                // amount also exceeds the coupon plus 100 * qcoin rate. With the rate at 0, amount
                // 1000 and no coupon, 1000 > 0 leads to that branch.
                if ((this.balanceHeaderView.isBalanceEnabled()) && (balance < getPayAmount()) && ("360bi".equalsIgnoreCase(type))) {
                    long originalAmount = getPayAmount();
                    long rechargeAmount = 100L * getQcoinRate();
                    if (originalAmount > (!TextUtils.isEmpty(this.couponAmount) && getPayAmount() >= getCouponLimit() ? Long.valueOf(this.couponAmount).longValue() : 0L) + rechargeAmount) {
                        PayLog.log(logTag, "360bi支付金额:" + getPayAmount());
                        this.payIntent.putExtra("amount", String.valueOf(getPayAmount()));
                        this.payIntent.putExtra("coupon_id", this.couponId);
                        this.payIntent.putExtra("coupon_amount", this.couponAmount);
                        new PayOrderTemporary.PayOrderBuilder(this.payIntent).build();
                        PayLog.log(logTag, "PayOrderTemporary.commit.apporder_id:" + this.payIntent.getStringExtra("app_order_id"));
                        this.payIntent.putExtra("is_in_sdk_call", true);
                        this.payIntent.putExtra("function_code", 1029);
                        // The game's callback was taken by this activity: 1029 answers through it.
                        this.payIntent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
                            public void onFinished(String data) {
                                ((ActivityCallback) activity).execCallback(data);
                            }
                        }));
                        // The activity restarts itself with function code 1029 and finishes, so
                        // this container never sees the rest of the payment.
                        this.activity.startActivity(this.payIntent);
                        this.activity.finish();
                        return false;
                    }
                }
            }
            Long qihooBi = getPayAmount() - (!TextUtils.isEmpty(this.couponAmount) && getPayAmount() >= getCouponLimit() ? Long.parseLong(this.couponAmount) : 0L) - (isQcoinUsed() ? getQcoinAmount() : 0L);
            if (qihooBi > 0L && qihooBi > currentPayType.getMaxAmount() || qihooBi <= 0L && currentPayType.getMaxAmount() < getPayAmount()) {
                ToastUtil.show(this.activity, "支付金额过大，请更改金额或使用其它支付");
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Order matters: cards are reloaded first, so the button and tips reflect the current
     * selection before the zfb status is recomputed.
     */
    public void refresh() {
        refreshBoundCards();
        refreshPayButtonAndTips();
        refreshAlipayStatus(this.currentPayType);
    }

    /**
     * Reports the current resultCode to the host activity unless it was reported already.
     */
    public void onCloseByUser() {
        callbackPayResult();
    }

    public int getResultCode() {
        return this.resultCode;
    }

    /**
     * resultCode 4128 is handled for any request code. respCode 1 means success, 0 means ongoing,
     * and any other or missing code means failure. Otherwise the request code picks the branch: 2
     * for the 360bi result, 108 for the coupon picker, 1048577 for another flow whose resultCode 1
     * means success.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 4128) {
            String errCode = intent == null ? null : intent.getStringExtra("respCode");
            String errMsg = intent == null ? null : intent.getStringExtra("respMessage");
            PayDelegate.PayStatus payStatus;
            String tips;
            if (!TextUtils.isEmpty(errCode)) {
                if ("1".equals(errCode)) {
                    payStatus = PayDelegate.PayStatus.SUCCESS;
                    tips = "";
                    QHStatDo.event("360sdk_weixin_success", AgreementPrefs.buildContextParams(this.activity));
                    StatUtils.onEvent(activity, "360sdk_pay_wxpay_success");
                } else if ("0".equals(errCode)) {
                    payStatus = PayDelegate.PayStatus.ONGOING;
                    tips = "支付进行中";
                } else {
                    payStatus = PayDelegate.PayStatus.FAILURE;
                    // isRechargeOrder returns a constant true, so the recharge-order retry text is
                    // the one used.
                    if (isRechargeOrder()) {
                        tips = StringResources.getString(StringResources.StringKey.retry_for_recharge_order);
                    } else {
                        tips = StringResources.getString(StringResources.StringKey.retry_for_recharge);
                    }
                    QHStatDo.event("360sdk_weixin_fail", AgreementPrefs.buildReasonParams(TextUtils.isEmpty(errMsg) ? tips : errMsg));
                    StatUtils.onEvent(activity, "360sdk_pay_wxpay_fail", StatUtils.buildParams(TextUtils.isEmpty(errMsg) ? tips : errMsg));
                }
            } else {
                payStatus = PayDelegate.PayStatus.FAILURE;
                if (isRechargeOrder()) {
                    tips = StringResources.getString(StringResources.StringKey.retry_for_recharge_order);
                } else {
                    tips = StringResources.getString(StringResources.StringKey.retry_for_recharge);
                }
                QHStatDo.event("360sdk_weixin_fail", AgreementPrefs.buildReasonParams(tips));
                StatUtils.onEvent(activity, "360sdk_pay_wxpay_fail", StatUtils.buildParams(tips));
            }
            LoadingDialog.INSTANCE.hide();
            // The order id is consumed here and cleared, so a later 4128 result without a new id
            // passes null.
            handlePayResult(payStatus, lastPayOrderId, tips);
            lastPayOrderId = null;
        } else {
            switch (requestCode) {
                case 2: {
                    if (intent != null) {
                        int payPwd = intent.getIntExtra("pay_state", 0);
                        PayLog.log(this.logTag, "360bi success pwd_code:" + payPwd);
                        // Pay state 700 switches the password config on and 800 switches it off;
                        // any other value leaves it unchanged.
                        if (payPwd == 700) {
                            PayConfig.setPayPwdSwitch(1);
                        } else if (payPwd == 800) {
                            PayConfig.setPayPwdSwitch(0);
                        }
                    }
                    PayDelegate.PayStatus result;
                    String text;
                    if (resultCode == 100) {
                        result = PayDelegate.PayStatus.SUCCESS;
                        text = "";
                        QHStatDo.event("360sdk_360bi_pay_success", AgreementPrefs.buildContextParams(activity));
                    } else {
                        result = PayDelegate.PayStatus.FAILURE;
                        if (isRechargeOrder()) {
                            text = StringResources.getString(StringResources.StringKey.retry_for_recharge_order);
                        } else {
                            text = StringResources.getString(StringResources.StringKey.retry_for_recharge);
                        }
                        QHStatDo.event("360sdk_360bi_pay_fail", AgreementPrefs.buildReasonParams(text));
                    }
                    LoadingDialog.INSTANCE.hide();
                    handlePayResult(result, "", text);
                    break;
                }
                case 108:
                    if (intent != null) {
                        setCouponInfo(intent.getStringExtra("coupon_id"), intent.getStringExtra("coupon_amount"), intent.getStringExtra("coupon_limit"));
                        // The picked coupon always updates the fields. Only the fixed-channel
                        // codes 1036 and 1035 also copy it into the intent and wake orderHandler
                        // to start the channel.
                        if ((orderHandler != null) && (functionCode == 1036 || functionCode == 1035)) {
                            payIntent.putExtra("coupon_id", couponId);
                            payIntent.putExtra("coupon_amount", couponAmount);
                            Message msg = Message.obtain();
                            msg.what = 0;
                            if (orderHandler != null) {
                                orderHandler.sendMessage(msg);
                            }
                        }
                    }
                    break;
                case 1048577: {
                    PayDelegate.PayStatus payStatus;
                    String errText;
                    if (resultCode == 1) {
                        payStatus = PayDelegate.PayStatus.SUCCESS;
                        errText = "";
                    } else {
                        payStatus = PayDelegate.PayStatus.FAILURE;
                        errText = isRechargeOrder() ? StringResources.getString(StringResources.StringKey.retry_for_recharge_order)
                                : StringResources.getString(StringResources.StringKey.retry_for_recharge);
                    }
                    LoadingDialog.INSTANCE.hide();
                    handlePayResult(payStatus, "", errText);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void setPayorderId(String orderId) {
        this.payOrderIdExtra = orderId;
    }

    /**
     * 65281 uses the tabbed variant, which finds its views inside each tab; any other mode
     * rebuilds the single page's card area.
     */
    public void setQihooPayType(PayType paramPayType) {
        if (this.screenMode == 65281) {
            this.setVerticalPayType(paramPayType);
        } else {
            this.setHorizontalPayType(paramPayType);
        }
    }

    public void selectTab(int paramInt) {
        if (this.tabView != null) {
            this.tabView.setCurrentTab(paramInt);
        }
    }

    /**
     * Tabbed variant: each tab already holds its own views, so this only updates text, visibility
     * and coupon state. couponEnabled is reset and set again only for quick pay and zfb with the
     * coupon switch on.
     */
    public void setVerticalPayType(PayType payType) {
        this.currentPayType = payType;
        String curBankType = payType.getBankCode();
        if (!"zfb".equalsIgnoreCase(curBankType)) {
            this.payButton.setText(payType.getButtonText());
        } else {
            refreshAlipayStatus(payType);
        }
        couponEnabled = false;
        boolean isEableCoupon = payType.getCouponSwitch() == 1;
        PayLog.log("APayContainer", "setQihooPayType_isEableCoupon:" + isEableCoupon);
        if ("BANK_QUICKPAY".equalsIgnoreCase(curBankType)) {
            if (isEableCoupon) {
                couponEnabled = true;
            }
            this.refreshBoundCards();
            if ((this.boundCardList != null) && (!this.boundCardList.isEmpty())) {
                QHStatDo.event("360sdk_bank_card_binded_show", null);
            } else {
                QHStatDo.event("360sdk_bank_card_show", null);
            }
        } else if ("zfb".equalsIgnoreCase(curBankType)) {
            if (this.screenMode == 65281) {
                // In the tabbed layout, each type's tips row is the first child of its tab's inner
                // layout; the field still points at the last tab built until it is looked up again
                // here.
                this.payTypeTipsLayout = findPayTypeLayout("zfb");
                this.payTypeTipsLayout = (LinearLayout) this.payTypeTipsLayout.getChildAt(0);
            }
            if (isEableCoupon) {
                this.couponEnabled = true;
            }
            QHStatDo.event("360sdk_alipay_show", null);
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(curBankType)) {
            if (this.screenMode == 65281) {
                this.payTypeTipsLayout = findPayTypeLayout("MOBILE_WEIXIN");
                this.payTypeTipsLayout = (LinearLayout) this.payTypeTipsLayout.getChildAt(0);
            }
            QHStatDo.event("360sdk_weixin_show", null);
        } else if ("MOBILE_CARD".equalsIgnoreCase(curBankType)) {
            QHStatDo.event("360sdk_mobile_card_show", null);
            if (this.screenMode == 65281) {
                this.payTypeTipsLayout = findPayTypeLayout("MOBILE_CARD");
                this.payTypeTipsLayout = (LinearLayout) this.payTypeTipsLayout.getChildAt(0);
            }
            // The second, empty string makes setCardTips show the arrow that opens the recharge
            // explanation.
            setCardTips(this.payTypeTipsLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_mobile_card_tips), ""});
            setTipsWithHtml(this.mobileCardTipsLayout, payType.getTips(), StringResources.getString(StringResources.StringKey.pay_learn_more));
            // buildPayTypePage created cardInfoInputor for the MOBILE_CARD tab, so this reaches
            // the inputor in that tab.
            this.cardInfoInputor.setVisibility(View.VISIBLE);
            this.cardInfoInputor.requestFocus();
        } else if ("JCARD".equalsIgnoreCase(curBankType)) {
            QHStatDo.event("360sdk_jcard_show", null);
            if (this.screenMode == 65281) {
                this.payTypeTipsLayout = findPayTypeLayout("JCARD");
                this.payTypeTipsLayout = (LinearLayout) this.payTypeTipsLayout.getChildAt(0);
            }
            setCardTips(this.payTypeTipsLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_jcard_input_tips)});
        }
        refreshPayButtonAndTips();
        onPayTypeChanged();
    }

    /**
     * Single-page variant: it tears down the previous type's views and tips, then adds what the
     * new type needs into bankCardLayout. Both coupon and qcoin flags are reset and then set from
     * the type's switches.
     */
    public void setHorizontalPayType(PayType paramPayType) {
        this.hideCouponTip();
        this.bankCardLayout.setVisibility(View.VISIBLE);
        this.payTypeTipsLayout.setVisibility(View.VISIBLE);
        this.setCardTips(this.payTypeTipsLayout, new String[0]);
        this.resetCardInputs();
        this.setTipsWithHtml(this.mobileCardTipsLayout, new String[0]);
        this.adImageView.setVisibility(View.GONE);
        this.currentPayType = paramPayType;
        String bankCode = paramPayType.getBankCode();
        if (!"zfb".equalsIgnoreCase(bankCode)) {
            this.payButton.setText(paramPayType.getButtonText());
        } else {
            this.refreshAlipayStatus(paramPayType);
        }
        this.couponEnabled = false;
        this.qcoinEnabled = false;
        boolean isEableCoupon = isCouponEnabled();
        boolean isEableQcoin = isQcoinEnabled();
        PayLog.log("APayContainer", "setQihooPayType_bankCode:" + bankCode);
        PayLog.log("APayContainer", "setQihooPayType_isEableCoupon+isEnableQcoin:" + isEableCoupon + isEableQcoin);
        if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
            if (isEableCoupon) {
                couponEnabled = true;
            }
            if (isEableQcoin) {
                qcoinEnabled = true;
            }
            addCardDetailInputor(bankCardLayout);
            this.refreshBoundCards();
            if ((this.boundCardList != null) && (!this.boundCardList.isEmpty())) {
                QHStatDo.event("360sdk_bank_card_binded_show", null);
            } else {
                QHStatDo.event("360sdk_bank_card_show", null);
            }
        } else if ("zfb".equalsIgnoreCase(bankCode)) {
            if (isEableCoupon) {
                this.couponEnabled = true;
            }
            if (isEableQcoin) {
                qcoinEnabled = true;
            }
            // Also captures the daikou views on first use; refreshAlipayStatus above runs before
            // this, so on the first call it may find them still unset and do nothing.
            this.setAlipayTips(payTypeTipsLayout);
            QHStatDo.event("360sdk_alipay_show", null);
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
            if (isEableCoupon) {
                this.couponEnabled = true;
            }
            if (isEableQcoin) {
                qcoinEnabled = true;
            }
            this.setCardTips(this.payTypeTipsLayout, new String[]{paramPayType.getTips()});
            QHStatDo.event("360sdk_weixin_show", null);
        } else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
            if (isEableCoupon) {
                this.couponEnabled = true;
            }
            if (isEableQcoin) {
                qcoinEnabled = true;
            }
            QHStatDo.event("360sdk_mobile_card_show", null);
            this.setCardTips(this.payTypeTipsLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_mobile_card_tips), ""});
            this.setTipsWithHtml(this.mobileCardTipsLayout, paramPayType.getTips());
            this.addCardInfoInputor(this.bankCardLayout, paramPayType);
        } else if ("JCARD".equalsIgnoreCase(bankCode)) {
            if (isEableCoupon) {
                this.couponEnabled = true;
            }
            if (isEableQcoin) {
                this.qcoinEnabled = true;
            }
            QHStatDo.event("360sdk_jcard_show", null);
            this.addJcardInputor(this.bankCardLayout);
            this.setCardTips(this.payTypeTipsLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_jcard_input_tips)});
        } else if ("360bi".equalsIgnoreCase(bankCode)) {
            if (isEableCoupon) {
                this.couponEnabled = true;
            }
            if (isEableQcoin) {
                this.qcoinEnabled = true;
            }
            // The balance sits under the pay types; resetCardInputs takes it out for other types.
            if (this.balanceHeaderView == null) {
                this.balanceHeaderView = new PayHeaderBalanceView(this.activity);
            }
            // Index 1 places the balance just below the pay-type selector, inside the same content
            // layout.
            this.contentLayout.addView(this.balanceHeaderView, 1);
            this.balanceHeaderView.refresh(false);
            PrefsUtil.putBoolean(activity, "act_config_is_show", false);  //重置标记
            QHStatDo.event("360sdk_360bi_show", null);
            setTipsWithHtml(mobileCardTipsLayout, paramPayType.getTips());
            String path_url = payIntent.getStringExtra("ad_pic");
            PayLog.log(logTag, "add 360bi type： path_:");
            // Only an ad picture already in the cache is shown here; a missing file is not
            // downloaded again, and downloadAdImage shows it when its earlier download finishes.
            if (!TextUtils.isEmpty(path_url)) {
                String path = activity.getCacheDir() + "/" + FileNameUtils.toFileName(path_url);
                if (!new File(path).exists()) {
                    adImageView.setVisibility(View.GONE);
                } else {
                    PayLog.log(logTag, "act_pic is exists");
                    adDrawable = Drawable.createFromPath(path);
                    adImageView.setImageDrawable(adDrawable);
                    adImageView.setVisibility(View.VISIBLE);
                    QHStatDo.event("360sdk_pay_center_360bi_act_pic_show", null);
                }
            }
        }
        this.refreshPayButtonAndTips();
        onPayTypeChanged();
    }

    /**
     * Hook called at the end of both setters after buttons and tips are refreshed; it is empty
     * here.
     */
    public void onPayTypeChanged() {
    }

    /**
     * In screenMode 65281 the content is square, with side min(screen width, height) minus 60dp;
     * for a 1080x1920 screen where 60dp is 180px, that gives 900x900. Other modes use that width
     * and wrap the height.
     */
    private final void showRechargeInfo() {
        PayDialog localPayDialog = new PayDialog(this.activity);
        localPayDialog.initialize2(this.screenMode);
        localPayDialog.setBackgroundResource(-1073741706);
        localPayDialog.setTitle(currentPayType.getName() + "充值说明");
        int min = Math.min(this.activity.getWindowManager().getDefaultDisplay().getWidth(),
                this.activity.getWindowManager().getDefaultDisplay().getHeight());
        int height;
        if (this.screenMode == 65281) {
            height = min - DimenUtil.dip2px(this.activity, 60.0F);
            min = height;
        } else {
            height = -2;
        }
        localPayDialog.setContent(RechargeInfoViewBuilder.build(this.activity, this.payIntent, currentPayType), new LinearLayout.LayoutParams(min, height));
        localPayDialog.show();
    }

    /**
     * A tip from the server detail is appended after a full stop. The single button reports the
     * result and finishes the activity, and back or outside taps cannot close the dialog. When the
     * dialog cannot be shown, onExceptionFinish ends the screen.
     */
    private final void showPayFailDialog(CharSequence text, PayResponse.PayResponseDetail result) {
        if ((result != null) && (!TextUtils.isEmpty(result.getTip()))) {
            text = text + "。" + result.getTip();
        }
        PayDialog localPayDialog = new PayDialog(this.activity);
        localPayDialog.initialize2(this.screenMode);
        localPayDialog.setTitle("支付失败");
        localPayDialog.setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                callbackPayResult();
                activity.finish();
            }
        }, -1073741670, -1073741668);
        localPayDialog.setCancelable(false);
        localPayDialog.setCanceledOnTouchOutside(false);
        localPayDialog.setBackgroundResource(-1073741706);
        localPayDialog.setContentViewSized(result != null && !TextUtils.isEmpty(result.getHelpUrl()) ? localPayDialog.createHelpContent(text, 17, result.getHelpUrl()) : localPayDialog.createTextContent(text, 17),
                DimenUtil.dip2px(this.activity, 300.0F), -2);
        localPayDialog.show();
        if (localPayDialog.isShowFailed()) {
            onExceptionFinish();
        }
    }

    /**
     * Reports the result once, finishes the activity unless it is already finishing, and clears
     * the dispatcher's activity reference.
     */
    public void onExceptionFinish() {
        PayLog.log(logTag, "onExceptionFinish");
        onCloseByUser();
        if ((this.activity != null) && (!this.activity.isFinishing())) {
            this.activity.finish();
        }
        DispatcherPay.clearActivityRef();
    }

    /**
     * Only stops the resend timer; the box keeps its input and parent.
     */
    protected final void dismissSmsVerify() {
        if (this.smsVerifyBox != null) {
            this.smsVerifyBox.stopTimer();
        }
    }

    /**
     * Shows the code-entry dialog, reusing one PaySMSVerifyBox across dialogs. The data getter
     * reads live fields, so each SMS request uses the order, card and phone current at that
     * moment. isVerify true asks for a new SMS at once; false disables the send button.
     */
    protected final void showSmsVerify(final String message, boolean isVerify, final int SMSLength) {
        DebugLog.debug("@PayFloat", message + " NeedRequest: " + isVerify + " | Length: " + SMSLength);
        final PayDialog localPayDialog = new PayDialog(this.activity);
        if (this.smsVerifyBox == null) {
            this.smsVerifyBox = new PaySMSVerifyBox(this.activity);
            // The box always lays itself out for 65281, whatever this screen's mode is.
            this.smsVerifyBox.setScreenMode(65281);
            this.smsVerifyBox.setGravity(17);
            this.smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
                @Override
                public String getOrderId() {
                    return "BANK_QUICKPAY".equalsIgnoreCase(getPayType()) ? payOrderId : null;
                }

                @Override
                public String getAmount() {
                    return String.valueOf(getPayAmount());
                }

                @Override
                public String getCardNo() {
                    // The card number is sent only for quick pay with a new card, spaces stripped;
                    // a bound card is identified by its order instead.
                    return ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) && (!hasSelectedBoundCard()) ? cardDetailInputor.getFieldValue(PayCardDetailInputor.cardNoId).replaceAll(" ", "") : null;
                }

                @Override
                public String getPhone() {
                    return "BANK_QUICKPAY".equalsIgnoreCase(getPayType()) ? hasSelectedBoundCard() ? selectedBoundCard.getPhone() : cardDetailInputor.getFieldValue(PayCardDetailInputor.phoneId) : null;
                }
            });
        } else {
            // The reused box may still sit in an earlier dialog; it is detached and its code
            // cleared before the new dialog takes it.
            ViewParent localViewParent = this.smsVerifyBox.getParent();
            if (localViewParent instanceof ViewGroup) {
                ((ViewGroup) localViewParent).removeView(this.smsVerifyBox);
            }
            this.smsVerifyBox.setVerify("");
        }
        this.smsVerifyBox.setPayType(getPayType());
        this.smsVerifyBox.setParams(this.payIntent);
        this.smsVerifyBox.prepare();
        this.smsVerifyBox.setVerifyTips(message);
        this.smsVerifyBox.setCallback(new LimitSetListener() {
            @Override
            public void onEvent(int index, View view, Object... data) {
                switch (index) {
                    case 65287:
                        // Event 65287 fires as the code is typed; the pay button enables only once
                        // the box reports complete input.
                        localPayDialog.setRightButtonEnabled(smsVerifyBox.isInputComplete());
                        break;
                    case 65291:
                        localPayDialog.dismiss();
                        // Quick pay confirms the existing order with the code; other types restart
                        // the payment with no action.
                        if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                            startPay(new String[]{"do_pay_confirm"});
                            break;
                        }
                        startPay(new String[0]);
                        break;
                    default:
                        break;
                }
            }
        });
        if (isVerify) {
            this.smsVerifyBox.requestSms(this.activity);
        } else {
            this.smsVerifyBox.setSendEnabled(false);
        }
        this.smsVerifyBox.setSMSVerifyLength(SMSLength);
        localPayDialog.initialize2(screenMode);
        localPayDialog.setBackgroundResource(-1073741706);
        localPayDialog.setHeaderTitle("输入校验码", true);
        localPayDialog.setCancelable(false);
        localPayDialog.setCanceledOnTouchOutside(false);
        localPayDialog.setContentViewSized(this.smsVerifyBox, DimenUtil.dip2px(this.activity, 310.0F), -2);
        localPayDialog.setRightButton("立即支付", new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, "网络环境不通");
                    // Offline, the dialog stays open so the typed code is not lost.
                    localPayDialog.setDismissOnClick(false);
                } else if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                    startPay(new String[]{"do_pay_confirm"});
                } else {
                    startPay(new String[0]);
                }
            }
        }, -1073741670, -1073741668, -1073741669);
        localPayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (smsVerifyBox != null) {
                    smsVerifyBox.setVerify("");
                }
            }
        });
        localPayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // For quick pay, cancelling asks whether to quit. Continuing reopens this dialog
                // with isVerify false, so no second SMS is requested.
                if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                    confirmExitPay(new Runnable() {
                        @Override
                        public void run() {
                            showSmsVerify(message, false, SMSLength);
                        }
                    });
                }
            }
        });
        localPayDialog.setRightButtonEnabled(this.smsVerifyBox.isInputComplete());
        localPayDialog.show();
    }

    /**
     * No values give WRAP_CONTENT both ways, one value sets the width with wrapped height, and two
     * or more use the first two. For example {-1} gives full width with wrapped height.
     */
    protected final LinearLayout.LayoutParams createLayoutParams(int... paramArrayOfInt) {
        if ((paramArrayOfInt == null) || (paramArrayOfInt.length <= 0)) {
            return new LinearLayout.LayoutParams(-2, -2);
        }
        if (paramArrayOfInt.length == 1) {
            return new LinearLayout.LayoutParams(paramArrayOfInt[0], -2);
        }
        return new LinearLayout.LayoutParams(paramArrayOfInt[0], paramArrayOfInt[1]);
    }

    /**
     * The CVV is cleared whenever the container is hidden. Landscape without a bank tab has no
     * cardDetailInputor, so there is nothing to clear.
     */
    @Override
    public void setVisibility(int paramInt) {
        super.setVisibility(paramInt);
        if (paramInt != View.VISIBLE && this.cardDetailInputor != null) {
            this.cardDetailInputor.setValue(PayCardDetailInputor.cvvId, "");
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        // Action 0 is ACTION_DOWN: any touch first removes the float tip, then the event is
        // dispatched as usual.
        if (paramMotionEvent.getAction() == 0) {
            hideCouponTip();
        }
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    /**
     * Passes the card number field's text to the same hook that otherwise receives a coupon status
     * key; cardDetailInputor must exist.
     */
    protected void refreshCardTips() {
        onCouponStatusChanged(this.cardDetailInputor.getCardNoEdit().getText().toString());
    }

    /**
     * Example: amount 1000 with a coupon of 500 (limit 800) and qcoin 600 used and enabled gives
     * 1000 <= 1100, so the tips say the balance is enough, the card area hides and the button
     * becomes pay-now. With qcoin 400 instead, 1000 > 900 and the card area shows. Recharge and
     * plugin orders skip all of this and only report the no-coupon status.
     */
    protected final void refreshPayButtonAndTips() {
        int defaultIndex = 0;
        if (!isRechargeMode() && !isPluginOrder()) {
            long payValue = getPayAmount();
            long couponValue;
            if (!TextUtils.isEmpty(couponAmount) && payValue - getCouponLimit() >= 0L && isCouponEnabled()) {
                couponValue = DimenUtil.parseLong(couponAmount);
            } else {
                couponValue = 0L;
            }
            long qcoinValue;
            if (isQcoinUsed() && isQcoinEnabled()) {
                qcoinValue = getQcoinAmount();
            } else {
                qcoinValue = 0L;
            }
            if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                if (screenMode == 65281) {
                    payTypeTipsLayout = findPayTypeLayout("BANK_QUICKPAY");
                    // In a quick-pay tab, the inner layout holds the tips row at index 0 and
                    // bankCardLayout at index 1, the order buildPayTypePage adds them in.
                    bankCardLayout = (LinearLayout) payTypeTipsLayout.getChildAt(1);
                    payTypeTipsLayout = (LinearLayout) payTypeTipsLayout.getChildAt(0);
                }
                if (payValue <= couponValue + qcoinValue && !PayHelper.isSpecialAmount(payValue)) {
                    setCardTips(payTypeTipsLayout, new String[]{"余额充足，可用余额支付"});
                    if (bankCardLayout != null) {
                        bankCardLayout.setVisibility(View.GONE);
                        refreshCardTips();
                    }
                    setInfoPadding(false);
                    payButton.setText("立即支付");
                } else {
                    if (bankCardLayout != null) {
                        bankCardLayout.setVisibility(View.VISIBLE);
                    }
                    setInfoPadding(true);
                    payTypeTipsLayout.setVisibility(View.VISIBLE);
                    // Three cases: a known but unbound card asks for details, no card asks for a
                    // new one, and a bound card pays directly and is marked in the chooser.
                    if (selectedBoundCard != null && TextUtils.isEmpty(selectedBoundCard.getBindId())) {
                        setCardTips(payTypeTipsLayout, new String[]{"填写银行卡详细信息"});
                        payButton.setText("下一步");
                    } else if (selectedBoundCard == null) {
                        setCardTips(payTypeTipsLayout, new String[]{"支持工、招、建、中、农等主流银行卡"});
                        payButton.setText("下一步");
                    } else {
                        setCardTips(payTypeTipsLayout, new String[]{"使用已关联的银行卡进行支付"});
                        payButton.setText(currentPayType.getButtonText());
                        int index;
                        if (boundCardList != null) {
                            index = boundCardList.indexOf(selectedBoundCard);
                        } else {
                            index = 0;
                        }
                        // A card no longer in the list gives indexOf -1, so the chooser falls back
                        // to index 0.
                        changePayTypeView.setOnSelected(index != -1 ? index : defaultIndex);
                    }
                }
            } else if ("zfb".equalsIgnoreCase(getPayType()) || "MOBILE_WEIXIN".equalsIgnoreCase(getPayType())) {
                if (payValue <= couponValue + qcoinValue && !PayHelper.isSpecialAmount(payValue)) {
                    setCardTips(payTypeTipsLayout, new String[]{"余额充足，可用余额支付"});
                    payButton.setText("立即支付");
                } else {
                    setCardTips(payTypeTipsLayout, new String[]{this.currentPayType.getTips()});
                    payButton.setText(currentPayType.getButtonText());
                }
            }
            // The coupon status follows the list and whether a coupon reduces this payment:
            // has_select when it does, has when coupons exist but none applies, no otherwise.
            if (couponInfoList != null && couponInfoList.size() > 0) {
                if (couponValue > 0L) {
                    currentCouponStatus = couponHasSelectKey;
                    onCouponStatusChanged(currentCouponStatus);
                } else {
                    currentCouponStatus = couponHasKey;
                    onCouponStatusChanged(currentCouponStatus);
                }
            } else {
                currentCouponStatus = couponNoKey;
                onCouponStatusChanged(currentCouponStatus);
            }
        } else {
            currentCouponStatus = couponNoKey;
            onCouponStatusChanged(currentCouponStatus);
        }
    }

    protected void onCouponStatusChanged(String status) {
    }

    /**
     * At most one order request runs at a time. Code 65313 carries the new order id in data[0]. It
     * becomes app_order_id and sets payInProgress, so the doPay that follows, and any later
     * startPay, skips fetching. Any other code reports an order failure.
     */
    private void fetchOrderAndPay(final String... action) {
        if (this.orderTask == null) {
            this.orderTask = new OrderRequestTask(this.activity, this.payIntent);
            this.orderTask.setCallback(new LimitSetListener() {
                @Override
                public void onEvent(int code, View view, Object... data) {
                    if (code == 65313) {
                        payInProgress = true;
                        String orderId = (String) data[0];
                        payIntent.putExtra("app_order_id", orderId);
                        doPay(action);
                        // A successful order also stores the password switch as 1, both in
                        // PayConfig and in prefs, which checkPayPassword reads next time.
                        PayConfig.setPayPwdSwitch(1);
                        PrefsUtil.putInt(activity, "pay_pwd_switch", 1);
                    } else {
                        payInProgress = false;
                        handlePayResult(PayDelegate.PayStatus.FAILURE, null, "获取订单失败");
                    }
                    orderTask = null;
                }
            });
            this.orderTask.start();
        }
    }

    /**
     * Offline, the loading dialog is hidden and a toast shown, and the button stays enabled.
     * Otherwise the button is disabled until handlePayResult re-enables it. There are three
     * routes: fetch an order first in recharge mode, run a daikou sign query first, or pay at
     * once.
     */
    public void startPay(final String... action) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            LoadingDialog.INSTANCE.hide();
            ToastUtil.show(activity, "网络环境不通");
        } else {
            String type = currentPayType.getBankCode();
            payButton.setEnabled(false);
            if (isRechargeMode() && !payInProgress) {
                fetchOrderAndPay(action);
            } else if ("zfb".equalsIgnoreCase(type) && supportDaikou && useDaikouPay
                    && DimenUtil.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                LoadingDialog.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.pay_on_going));
                new DaikouSignQueryTask(activity, new AsyncCallbackRunner.DataCallback() {
                    @Override
                    public void onResult(int code, String msg, Object data) {
                        handleResult(code, msg, (DaikouSignQueryTask.Result) data);
                    }

                    public void handleResult(int code, String msg, DaikouSignQueryTask.Result result) {
                        LoadingDialog.INSTANCE.hide();
                        PayLog.log(APayContainer.this.logTag, "查询用户 支付宝签约状态，end.");
                        PayLog.log(APayContainer.this.logTag, "查询用户 支付宝签约状态，end. localErrCode=" + code);
                        PayLog.log(APayContainer.this.logTag, "查询用户 支付宝签约状态，end. localErrMsg=" + msg);
                        PayLog.log(APayContainer.this.logTag, "查询用户 支付宝签约状态，end. httpResp=" + result);
                        // A failed sign query is reported as a payment failure.
                        if (result != null && result.getErrorCode() == 0) {
                            String signUri = result.getSignUrl();
                            PayLog.log(APayContainer.this.logTag, "查询用户 支付宝签约状态，end. mSignUri=" + signUri);
                            String signToken = result.getSignToken();
                            PayLog.log(APayContainer.this.logTag, "查询用户 支付宝签约状态，end. mSignToken=" + (TextUtils.isEmpty(signToken) ? "" : "***"));
                            String signAccountId = result.getSignAccountId();
                            PayLog.log(APayContainer.this.logTag, "查询用户 支付宝签约状态，end. mSignAcountId=" + signAccountId);
                            // The sign query's token, sign URL and account id travel in the
                            // intent; applyDaikouExtras later reads sign_url to set is_sign_pay.
                            payIntent.putExtra("daikou_token", signToken);
                            payIntent.putExtra("sign_url", signUri);
                            payIntent.putExtra("daikou_acount_id", signAccountId);
                            doPay(action);
                        } else {
                            handlePayResult(PayDelegate.PayStatus.FAILURE, null, msg);
                        }
                    }
                }).execute(new String[]{AppInfo.getAppKey()});
            } else {
                doPay(action);
            }
        }
    }

    /**
     * buildPayParams runs before the delegate call because switchToQihooBiIfEnough inside it may
     * replace currentPayType, which is then what gets paid. The action strings are passed through
     * unchanged.
     */
    private void doPay(String... action) {
        isSignedDaikou = PrefsUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
        if (hasAlipayChannel && supportDaikou && useDaikouPay) {
            if (isSignedDaikou) {
                StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_sign_start");
            } else {
                StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_start");
            }
        }
        String[] params = buildPayParams(action);
        payIntent = applyDaikouExtras(payIntent);
        PayDelegate.INSTANCE.startPay(this, activity, payIntent, currentPayType, params, new PayDelegate.PayListener() {
            @Override
            public void onOrderCreated(String orderNo, boolean status, String message) {
                if (status) {
                    LoadingDialog.INSTANCE.hide();
                } else {
                    LoadingDialog.INSTANCE.show(activity, message);
                }
                APayContainer.this.payOrderCreated = true;
                APayContainer.this.lastOrderNo = orderNo;
            }

            @Override
            public void onStart() {
                LoadingDialog.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.pay_on_going));
            }

            @Override
            public void onProgress(boolean status, String text) {
                if (status) {
                    LoadingDialog.INSTANCE.hide();
                } else {
                    LoadingDialog.INSTANCE.show(activity, text);
                }
            }

            @Override
            public void onPayStatus(PayDelegate.PayStatus payStatus, String orderId, String extra) {
                LoadingDialog.INSTANCE.hide();
                handlePayResult(payStatus, orderId, extra);
            }

            @Override
            public void onPayResult(PayDelegate.PayStatus payStatus, String orderId, String errMsg, PayResponse.PayResponseDetail result) {
                LoadingDialog.INSTANCE.hide();
                APayContainer.this.payResultInfo = result;
                handlePayResult(payStatus, orderId, errMsg);
            }
        }, action);
    }

    /**
     * Changes the intent only on the daikou route: is_sign_pay is 1 when a sign_url extra is
     * present and 0 otherwise. Extras set on an earlier daikou attempt remain in the intent.
     */
    private Intent applyDaikouExtras(Intent intent) {
        if (useDaikouPay) {
            setSigning(true);
            intent.putExtra("daikou_is_choosed", useDaikouPay);
            if (TextUtils.isEmpty(intent.getStringExtra("sign_url"))) {
                intent.putExtra("is_sign_pay", "0");
            } else {
                intent.putExtra("is_sign_pay", "1");
            }
        }
        return intent;
    }

    /**
     * Decides in order whether a password step is needed. Pay at once when there is no bound card
     * and no qcoin, when passwords are unavailable, when the switch is 0 without qcoin, or when
     * the coupon alone covers the amount. Then it handles qcoin-only 360bi payment, the password
     * setter, and asking for a password (switch 1). Switch 2 re-queries the status; any other
     * value does nothing.
     */
    private void checkPayPassword() {
        int pwdSwitch = PrefsUtil.getInt(activity, "pay_pwd_switch");
        int qcoinPwdSwitch = PrefsUtil.getInt(activity, "qcoin_pwd_switch");
        boolean limitSwitch = PrefsUtil.getBoolean(activity, "pay_pwd_limit_switch", false);
        long limit = PrefsUtil.getLong(activity, "pay_pwd_limit");
        PayLog.log("PayFloatContent",
                "isSetPwd:" + pwdSwitch + ";isSetLimit" + limitSwitch + ";isSetQCoinPwd" + qcoinPwdSwitch + ";limit:"
                + (limit == 0L ? PayConfig.getDefaultPwdLimit() : limit) + ";getAmount:" + getPayAmount());
        if (!hasSelectedBoundCard() && !isQcoinUsed()) {
            startPay(new String[]{"do_pay_order"});
        } else if (!PayConfig.isPwdAvailable()) {
            startPay(new String[]{"do_pay_order"});
        } else if (pwdSwitch == 0 && !isQcoinUsed()) {
            startPay(new String[]{"do_pay_order"});
        } else {
            // In recharge mode the coupon is ignored for this check.
            long coupon = !TextUtils.isEmpty(couponAmount) && getPayAmount() >= getCouponLimit() && !isRechargeMode() ? Long.valueOf(couponAmount).longValue() : 0L;
            if (getPayAmount() <= coupon && !PayHelper.isSpecialAmount(getPayAmount())) {
                startPay(new String[]{"do_pay_order"});
            } else if (PayConfig.isPwdAvailable() && PrefsUtil.getInt(activity, "pay_pwd_switch") == 0
                    && PrefsUtil.getInt(activity, "qcoin_pwd_switch") == 1 && isQcoinUsed() && getQcoinAmount() > 0L && getPayAmount() <= getQcoinAmount()) {
                // With a qcoin password set and qcoin covering the whole amount, payment switches
                // to a bare 360bi type carrying only its bank code.
                currentPayType = new PayType();
                currentPayType.setBankCode("360bi");
                startPay(new String[]{"do_pay_order"});
            } else if (pwdSwitch == 0 && isQcoinUsed() && getQcoinAmount() > 0L) {
                // No password is set but qcoin is used, so the user must set one first.
                // Afterwards, switch 1 asks for the password through event 65316. Anything else
                // reports resultCode -1 and closes the activity.
                PayDialog2 pwdSetter = new PayDialog2(activity);
                pwdSetter.setListener(new LimitSetListener() {
                    @Override
                    public void onEvent(int code, View view, Object... data) {
                        if (PayConfig.getPayPwdSwitch() == 1) {
                            APayContainer.this.payViewCallback.onEvent(65316, null, "");
                        } else {
                            APayContainer.this.resultCode = -1;
                            callbackPayResult();
                            activity.finish();
                        }
                    }
                });
                pwdSetter.show(false);
            } else if (!"BANK_QUICKPAY".equalsIgnoreCase(currentPayType.getBankCode()) && pwdSwitch == 1 && !isQcoinUsed()) {
                startPay(new String[]{"do_pay_order"});
            } else if (pwdSwitch == 1) {
                payViewCallback.onEvent(65316, null, "");
            } else if (pwdSwitch == 2) {
                queryPasswordStatus();
            }
        }
    }

    /**
     * Queries the password state for the user. On success it runs checkPayPassword again with the
     * refreshed config; on failure only the loading dialog is hidden.
     */
    private void queryPasswordStatus() {
        PrefsUtil.getBoolean(activity, "pay_pwd_limit_switch", false);
        if (PrefsUtil.getLong(activity, "pay_pwd_limit") == 0L) {
            long defaultLimit = PayConfig.getDefaultPwdLimit();
        }
        String userId = payIntent.getStringExtra("qihoo_user_id");
        LoadingDialog.INSTANCE.show(activity, "正在查询支付信息...");
        pwdQueryTask = new PasswordQueryTask(activity, new AsyncCallbackRunner.DataCallback() {
            @Override
            public void onResult(int code, String msg, Object data) {
                handleResult(code, msg, (PasswordQueryTask.Result) data);
            }

            public void handleResult(int code, String msg, PasswordQueryTask.Result result) {
                LoadingDialog.INSTANCE.hide();
                if (result != null && result.isSuccess()) {
                    checkPayPassword();
                }
                pwdQueryTask = null;
            }
        });
        pwdQueryTask.execute(new String[]{userId});
    }

    /**
     * Builds a new password dialog on each call. A submit needs a network; it stores the password
     * as the pay_pwd extra and sends the verifier's outcome to handlePayResult. Cancelling asks
     * whether to quit, and continuing reopens this dialog.
     */
    public void showPwdPayDialog() {
        pwdPayDialog = new PwdPayDialog(activity, 1);
        pwdPayDialog.setAmount((int) getPayAmount());
        pwdPayDialog.setCallback(new PwdPayDialog.PwdPayListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onForgetPassword() {
                if (DimenUtil.shouldReportStat(activity)) {
                    QHStatDo.event("360sdk_pay_process_show_mobile_password_forget_click", null);
                }
                PayDialog2 pwdSetter = new PayDialog2(activity);
                pwdSetter.setListener(new LimitSetListener() {
                    @Override
                    public void onEvent(int code, View view, Object... data) {
                        // After a new password is set from the forget link, the typed input is
                        // cleared so the user enters the new one.
                        pwdPayDialog.clearInput();
                    }
                });
                pwdSetter.show(true);
            }

            @Override
            public void onSubmit(String pwd) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, "网络环境不通");
                } else {
                    pwdPayDialog.dismiss();
                    payIntent.putExtra("pay_pwd", pwd);
                    new PayPwdVerifier(activity).verify(payIntent, new PayDelegate.PayListener() {
                        @Override
                        public void onStart() {
                            LoadingDialog.INSTANCE.show(activity, "正在验证...");
                        }

                        @Override
                        public void onProgress(boolean status, String text) {
                            if (status) {
                                LoadingDialog.INSTANCE.hide();
                            } else {
                                LoadingDialog.INSTANCE.show(activity, text);
                            }
                        }

                        @Override
                        public void onPayStatus(PayDelegate.PayStatus payStatus, String orderId, String extra) {
                            LoadingDialog.INSTANCE.hide();
                            handlePayResult(payStatus, orderId, extra);
                        }
                    });
                }
            }
        });
        pwdPayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                confirmExitPay(new Runnable() {
                    @Override
                    public void run() {
                        showPwdPayDialog();
                    }
                });
            }
        });
        pwdPayDialog.focusInput();
        pwdPayDialog.show();
    }

    /**
     * Handles payButton and the inputors' submit events. It does nothing while the button has no
     * text. The button is made visible again because onKeyboardShown may have hidden it in
     * portrait.
     */
    @Override
    public final void onClick(View view) {
        if (payButton != null && !TextUtils.isEmpty(payButton.getText())) {
            hideKeyboard(view);
            payButton.setVisibility(View.VISIBLE);
            if (validatePayAmount()) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, "网络环境不通");
                } else {
                    String type = getPayType();
                    boolean isEableQcoin = isQcoinEnabled();
                    // Types other than quick pay go straight to startPay unless qcoin is enabled
                    // for them (and the amount is not special); quick pay and qcoin payments go
                    // through the password checks first.
                    if (!"BANK_QUICKPAY".equalsIgnoreCase(type) && (!isEableQcoin || PayHelper.isSpecialAmount(getPayAmount()))) {
                        startPay(new String[0]);
                    } else {
                        checkPayPassword();
                    }
                    SdkLog.debug("UsePluginWebSocket", "母体支付提交");
                    HashMap map = new HashMap<>();
                    map.put("cp_order_id", payIntent.getStringExtra("app_order_id"));
                    map.put("amount", payIntent.getStringExtra("amount"));
                    map.put("product_id", payIntent.getStringExtra("product_id"));
                    map.put("product_name", payIntent.getStringExtra("product_name"));
                    map.put("pay_time", "" + System.currentTimeMillis());
                    map.put("pay_type", "" + payIntent.getIntExtra("function_code", -1));
                    // The submit event is reported as soon as the payment is started, before any
                    // result is known.
                    PluginEventReporter.report("pay_submit", map);
                }
            }
        }
    }

    /**
     * A null view falls back to this container's window token.
     */
    protected final void hideKeyboard(View view) {
        ((InputMethodManager) activity.getSystemService("input_method"))
                .hideSoftInputFromWindow(view == null ? getWindowToken() : view.getWindowToken(), 0);
    }

    /**
     * Builds the positional parameter array for the delegate, or null for types whose data goes
     * into payIntent. Quick-pay confirm uses 4 slots: order id, SMS code, fake password. A
     * quick-pay order uses 17 slots, with card data at 0, 1, 4, 9 and 10, the amount at 5, the
     * bank code at 12, the coupon at 13 and 14, and qcoin at 15 and 16. Unused slots stay null.
     */
    private final String[] buildPayParams(String... action) {
        switchToQihooBiIfEnough();
        String type = getPayType();
        String[] params;
        if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            // Confirm does not touch isBankCardBound, so the stats below use the value from the
            // order step.
            if ("do_pay_confirm".equalsIgnoreCase(DimenUtil.getStringArg(0, action))) {
                params = new String[4];
                params[0] = payOrderId;
                if (smsVerifyBox != null) {
                    params[1] = smsVerifyBox.getVerifyCode();
                }
                params[2] = cardDetailInputor.getFieldValue(PayCardDetailInputor.fakePwdId);
            } else {
                params = new String[17];
                // A bound card sends its stored ids and phone; a new card lets the inputor fill
                // the slots itself.
                if (hasSelectedBoundCard()) {
                    params[0] = selectedBoundCard.getBindId();
                    params[1] = selectedBoundCard.getCardTail();
                    params[4] = selectedBoundCard.getPhone();
                    params[9] = selectedBoundCard.getBankId();
                    params[10] = selectedBoundCard.getCardId();
                    isBankCardBound = true;
                } else {
                    cardDetailInputor.fillParams(params);
                    isBankCardBound = false;
                }
                if (isCouponEnabled() && getPayAmount() >= getCouponLimit()) {
                    params[13] = couponId;
                    params[14] = couponAmount;
                }
                if (isQcoinEnabled() && isQcoinUsed()) {
                    payIntent.putExtra("use_qihoobi", isQcoinUsed());
                    params[15] = String.valueOf(getQcoinAmount());
                    params[16] = payToken;
                }
                params[5] = String.valueOf(getPayAmount());
                // The bank code comes from the inputor's current card even when a bound card is
                // used; it is null when the inputor has none.
                params[12] = cardDetailInputor.getCurrentCard() == null ? null : cardDetailInputor.getCurrentCard().getBankCode();
            }
            if (isBankCardBound) {
                QHStatDo.event("360sdk_bank_card_binded_card_pay_click", null);
                StatUtils.onEvent(activity, "360sdk_pay_binded_bankcard_click");
            } else {
                QHStatDo.event("360sdk_bank_card_new_card_pay_click", null);
                StatUtils.onEvent(activity, "360sdk_pay_new_bankcard_click");
            }
        } else if ("zfb".equalsIgnoreCase(type)) {
            QHStatDo.event("360sdk_alipay_pay_click", null);
            StatUtils.onEvent(activity, "360sdk_pay_alipay_click");
            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
            // The route chosen in refreshAlipayStatus or by the checkbox decides which bank code
            // the server sees.
            if (!useDaikouPay) {
                payIntent.putExtra("bank_code", "MOBILE_ZFB");
            } else {
                payIntent.putExtra("bank_code", "ZFB_DAIKOU");
            }
            if (isCouponEnabled() && getPayAmount() >= getCouponLimit()) {
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount);
            }
            if (isQcoinEnabled() && isQcoinUsed()) {
                payIntent.putExtra("use_qihoobi", isQcoinUsed());
                payIntent.putExtra("qihoo_amount", String.valueOf(getQcoinAmount()));
                payIntent.putExtra("pay_token", payToken);
                params = null;
            } else {
                params = null;
            }
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(type)) {
            QHStatDo.event("360sdk_weixin_pay_click", null);
            StatUtils.onEvent(activity, "360sdk_pay_wxpay_click");
            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
            payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
            if (isCouponEnabled() && getPayAmount() >= getCouponLimit()) {
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount);
            }
            if (isQcoinEnabled() && isQcoinUsed()) {
                payIntent.putExtra("use_qihoobi", isQcoinUsed());
                payIntent.putExtra("qihoo_amount", String.valueOf(getQcoinAmount()));
                payIntent.putExtra("pay_token", payToken);
                params = null;
            } else {
                params = null;
            }
        } else if ("JCARD".equalsIgnoreCase(type) || "MOBILE_CARD".equalsIgnoreCase(type)) {
            // The face value is the grid's raw selected string, or the type's default amount when
            // nothing was picked; it is not divided by 100 as the display is.
            String faceValue = amountGrid != null && !TextUtils.isEmpty(amountGrid.getSelectedAmount()) ? amountGrid.getSelectedAmount() : "" + currentPayType.getDefaultAmount();
            StatUtils.onEvent(activity, "360sdk_pay_mobilecard_click");
            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
            payIntent.putExtra("bank_code", type);
            params = new String[3];
            if ("MOBILE_CARD".equalsIgnoreCase(type)) {
                // Spaces are stripped from card number and password; only MOBILE_CARD sends a face
                // value, so the JCARD array keeps slot 2 null.
                params[0] = cardInfoInputor.getValue(PayCardInfoInputor.CARD_NO).replace(" ", "");
                params[1] = cardInfoInputor.getValue(PayCardInfoInputor.CARD_PASSWORD).replace(" ", "");
                params[2] = faceValue;
            } else {
                params[0] = jcardInfoInputor.getValue(PayCardInfoInputor.CARD_NO).replace(" ", "");
                params[1] = jcardInfoInputor.getValue(PayCardInfoInputor.CARD_PASSWORD).replace(" ", "");
            }
        } else {
            if ("360bi".equalsIgnoreCase(type)) {
                QHStatDo.event("360sdk_360bi_pay_click", null);
                payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
                payIntent.putExtra("qihoo_amount", String.valueOf(getQcoinAmount()));
                payIntent.putExtra("pay_token", payToken);
                if (isCouponEnabled() && getPayAmount() >= getCouponLimit()) {
                    payIntent.putExtra("coupon_id", couponId);
                    payIntent.putExtra("coupon_amount", couponAmount);
                }
            }
            params = null;
        }
        if (DebugLog.enabled && params != null) {
            for (int i = 0; i < params.length; i++) {
                // Values are masked in the log; only whether each slot is null shows.
                PayLog.log(logTag, "params[", Integer.valueOf(i), "]= ", params[i] == null ? null : "***");
            }
        }
        AgreementPrefs.savePayAmount(activity.getApplicationContext(), Long.valueOf(getPayAmount()));
        return params;
    }

    /**
     * Example: amount 1000, coupon 300, qcoin 700 used gives 300 < 1000 and 300 + 700 >= 1000, so
     * currentPayType becomes the loaded 360bi type. With qcoin 600 the total is 900 and the type
     * is kept. It runs on every buildPayParams, so getPayType returns 360bi for the rest of the
     * flow once switched.
     */
    private void switchToQihooBiIfEnough() {
        long zero = 0L;
        if (isQcoinEnabled()) {
            long payValue = getPayAmount();
            Long couponValue = !TextUtils.isEmpty(couponAmount) && payValue - getCouponLimit() >= 0L ? DimenUtil.parseLong(couponAmount) : zero;
            Long qcoinValue = getQcoinAmount();
            if (couponValue < payValue && isQcoinUsed()) {
                long longValue = qcoinValue;
                if (couponValue + longValue >= payValue) {
                    // Types are reloaded from the intent; when several match, the last 360bi wins,
                    // and when none does the type stays as it was.
                    for (PayType payType : (List<PayType>) PayTypeLoader.load(activity, payIntent)) {
                        if ("360bi".equalsIgnoreCase(payType.getBankCode())) {
                            currentPayType = payType;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shown when a step is cancelled: quitting reports the result and finishes the activity, while
     * continuing runs the given step again. The dialog cannot be dismissed any other way, and if
     * it cannot be shown, onExceptionFinish ends the screen.
     */
    private void confirmExitPay(final Runnable continueAction) {
        PayDialog dialog = new PayDialog(activity);
        dialog.initialize2(screenMode);
        dialog.setLeftButton("确认退出", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbackPayResult();
                activity.finish();
            }
        }, new int[]{-1073741738, -1073741737});
        dialog.setRightButton("继续支付", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (continueAction != null) {
                    continueAction.run();
                }
            }
        }, -1073741736, -1073741735);
        dialog.setContentViewSized(dialog.createTextContent("支付尚未完成，是否结束支付？", 17),
                DimenUtil.dip2px(activity, 300.0F), -2);
        dialog.setDefaultSize(false);
        dialog.setBackgroundResource(-1073741706);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (dialog.isShowFailed()) {
            onExceptionFinish();
        }
    }

    /**
     * Code 0 keeps the message as payToken, which buildPayParams sends, and restarts the payment
     * as an order. The other listed codes show a failure dialog, the retry or locked password
     * dialogs, or a toast; every code except 0 and 1008 also fires event 65316 or 65317 on
     * payViewCallback.
     */
    public void onPwdCheckResult(int code, String message) {
        if (code == 0) {
            payToken = message;
            startPay(new String[]{"do_pay_order"});
        } else if (code == 1008) {
            resultCode = 4009911;
            showPayFailDialog(message, null);
        } else if (code == 2545) {
            payViewCallback.onEvent(65317, null, null, "");
            showPwdErrorDialog(message, new Runnable() {
                @Override
                public void run() {
                    APayContainer.this.payViewCallback.onEvent(65316, null, null, "");
                }
            }, false);
        } else if (code == 2544) {
            payViewCallback.onEvent(65317, null, null, "");
            showPwdErrorDialog(message, null, true);
            QHStatDo.event("360sdk_pwd_lock_pay_fail", AgreementPrefs.buildReasonParams("手机支付密码被锁定"));
        } else if (code == 1004) {
            ToastUtil.show(activity, "密码不能为重复数字或者连续数字");
            payViewCallback.onEvent(65316, null, null, "");
        } else {
            ToastUtil.show(activity, message);
            payViewCallback.onEvent(65316, null, null, "");
        }
    }

    /**
     * locked picks the left label and makes it quit with resultCode -1. Otherwise the left button
     * runs retryAction when given. The right button opens the password setter when online and
     * fires 65316 once it finishes.
     */
    private void showPwdErrorDialog(String message, final Runnable retryAction, final boolean locked) {
        if (DimenUtil.shouldReportStat(activity)) {
            QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
        }
        String leftText = locked ? "取消" : "重试";
        final PayDialog dialog = new PayDialog(activity);
        dialog.initialize2(screenMode);
        dialog.setBackgroundResource(-1073741706);
        dialog.setLeftButton(leftText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pwdPayDialog != null) {
                    pwdPayDialog.dismiss();
                }
                if (!locked && retryAction != null) {
                    retryAction.run();
                } else {
                    APayContainer.this.resultCode = -1;
                    callbackPayResult();
                    activity.finish();
                }
            }
        }, new int[]{-1073741738, -1073741737});
        dialog.setRightButton("忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, "网络环境不通");
                    dialog.setDismissOnClick(false);
                } else {
                    if (DimenUtil.shouldReportStat(activity)) {
                        QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click", null);
                    }
                    PayDialog2 pwdSetter = new PayDialog2(activity);
                    pwdSetter.setListener(new LimitSetListener() {
                        @Override
                        public void onEvent(int code, View v, Object... data) {
                            APayContainer.this.payViewCallback.onEvent(65316, null, null, "");
                        }
                    });
                    pwdSetter.show(true);
                }
            }
        }, -1073741736, -1073741735);
        dialog.setContentViewSized(dialog.createTextContent(message, 17), DimenUtil.dip2px(activity, 300.0F), -2);
        dialog.setDefaultSize(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (dialog.isShowFailed()) {
            onExceptionFinish();
        }
    }

    /**
     * Single sink for every payment outcome. It re-enables the button and hides the loading
     * dialog, then maps the status onto resultCode; statuses not listed keep the previous code. It
     * then picks the next step: password keyboard, SMS dialog, confirm, result query, toast or
     * failure dialog.
     */
    public final void handlePayResult(final PayDelegate.PayStatus status, final String orderId, String message) {
        PayLog.log(logTag, "handlePayResult --> Result=> ", status, " | ", orderId, " | ", message);
        payButton.setEnabled(true);
        LoadingDialog.INSTANCE.hide();
        if (PayDelegate.PayStatus.ONGOING == status) {
            resultCode = -2;
        } else if (PayDelegate.PayStatus.FAILURE == status) {
            resultCode = 1;
        } else if (PayDelegate.PayStatus.SUCCESS == status) {
            resultCode = 0;
        } else if (PayDelegate.PayStatus.TOKEN_INVALID == status) {
            resultCode = 4010201;
        } else if (PayDelegate.PayStatus.QT_INVALID == status) {
            resultCode = 4009911;
        }
        // LOCERROR, a local query error, sends the last pending step again so the user can retry.
        // Without a pending step it goes on to the failure branch below.
        if (PayDelegate.PayStatus.LOCERROR == status) {
            payInProgress = false;
            dismissSmsVerify();
            if (pendingAction != null) {
                post(pendingAction);
                return;
            }
        }
        // An ongoing status without an order id cannot be queried, so it is shown as a failure and
        // the flow state is cleared.
        if (PayDelegate.PayStatus.ONGOING == status && TextUtils.isEmpty(orderId)) {
            payInProgress = false;
            pendingAction = null;
            payOrderId = "";
            showPayFailDialog(message, null);
            if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                if (isBankCardBound) {
                    QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", AgreementPrefs.buildReasonParams(message));
                    StatUtils.onEvent(activity, "360sdk_pay_binded_bankcard_pay_fail", StatUtils.buildParams(message));
                } else {
                    QHStatDo.event("360sdk_bank_card_new_card_pay_fail", AgreementPrefs.buildReasonParams(message));
                    StatUtils.onEvent(activity, "360sdk_pay_new_bankcard_pay_fail", StatUtils.buildParams(message));
                }
            }
        } else if (PayDelegate.PayStatus.PWD_AND_SMS_NEEDED == status) {
            // Extras arrive as strings: a missing has_send_sms reads as false, while a missing
            // length or interval throws NumberFormatException from Integer.valueOf. The password
            // keyboard comes first; cancelling asks whether to quit, and continuing runs this same
            // branch again.
            payOrderId = orderId;
            final boolean smsSent = Boolean.valueOf((String) status.extras.get("has_send_sms"));
            final int smsLength = Integer.valueOf((String) status.extras.get("smscodelen"));
            final int interval = Integer.valueOf((String) status.extras.get("interval"));
            final String tips = message;
            cardDetailInputor.showPayKeyboard(new LimitSetListener() {
                @Override
                public void onEvent(int code, View view, Object... data) {
                    Boolean canceled = (Boolean) DimenUtil.getArg(0, data, Boolean.class);
                    if (canceled != null && canceled) {
                        confirmExitPay(new Runnable() {
                            @Override
                            public void run() {
                                handlePayResult(status, orderId, tips);
                            }
                        });
                    } else {
                        // After the password, the countdown starts and the SMS dialog is posted.
                        // An SMS is requested only if the server did not send one, and the step is
                        // kept as pendingAction for a LOCERROR retry.
                        SmsCountdown.INSTANCE.start(orderId, interval, tips);
                        APayContainer.this.pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                showSmsVerify(tips, !smsSent, smsLength);
                            }
                        };
                        APayContainer.this.post(APayContainer.this.pendingAction);
                    }
                }
            });
        } else if (PayDelegate.PayStatus.PAY_PWD_NEEDED == status) {
            // The keyboard is posted and kept as pendingAction; a completed entry confirms the
            // order with do_pay_confirm.
            payOrderId = orderId;
            final String tips = message;
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    cardDetailInputor.showPayKeyboard(new LimitSetListener() {
                        @Override
                        public void onEvent(int code, View view, Object... data) {
                            Boolean canceled = (Boolean) DimenUtil.getArg(0, data, Boolean.class);
                            if (canceled != null && canceled) {
                                confirmExitPay(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePayResult(status, orderId, tips);
                                    }
                                });
                            } else {
                                startPay(new String[]{"do_pay_confirm"});
                            }
                        }
                    });
                }
            };
            post(pendingAction);
        } else if (PayDelegate.PayStatus.CONFIRM_NEEDED == status) {
            payOrderId = orderId;
            startPay(new String[]{"do_pay_confirm"});
        } else if (PayDelegate.PayStatus.VERIFY_NEEDED == status) {
            payOrderId = orderId;
            // Quick pay takes the code length and SMS state from the server and starts the
            // countdown. Other types request an SMS themselves and pass 0 as the length.
            if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                final int smsLength = Integer.valueOf((String) status.extras.get("smscodelen"));
                final boolean smsSent = Boolean.valueOf((String) status.extras.get("has_send_sms"));
                SmsCountdown.INSTANCE.start(orderId, Integer.valueOf((String) status.extras.get("interval")).intValue(), message);
                final String tips = message;
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        showSmsVerify(tips, !smsSent, smsLength);
                    }
                };
                post(pendingAction);
            } else {
                final String tips = message;
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        showSmsVerify(tips, true, 0);
                    }
                };
                post(pendingAction);
            }
        } else if (PayDelegate.PayStatus.VERIFY_DEATH != status && PayDelegate.PayStatus.VERIFY_INCORRECT != status) {
            if (PayDelegate.PayStatus.VERIFY_NO_RETRY == status) {
                payInProgress = false;
                // 80 is Gravity.BOTTOM, so the toast appears at the bottom of the screen.
                ToastUtil.showWithGravity(activity, message, 80);
                pendingAction = null;
                payOrderId = "";
                resetSmsVerify();
            } else if (PayDelegate.PayStatus.SUCCESS != status && PayDelegate.PayStatus.ONGOING != status) {
                // For the fixed-channel codes 1036 and 1035 there is no form to return to, so an
                // order failure closes the activity.
                if (PayDelegate.PayStatus.ORDER_FAILURE == status) {
                    payInProgress = false;
                    if (TextUtils.isEmpty(message)) {
                        message = StringResources.getString(StringResources.StringKey.order_num_achieve_fail);
                    }
                    ToastUtil.showWithGravity(activity, message, 80);
                    if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                        if (isBankCardBound) {
                            QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", AgreementPrefs.buildReasonParams(message));
                            StatUtils.onEvent(activity, "360sdk_pay_binded_bankcard_pay_fail", StatUtils.buildParams(message));
                        } else {
                            QHStatDo.event("360sdk_bank_card_new_card_pay_fail", AgreementPrefs.buildReasonParams(message));
                            StatUtils.onEvent(activity, "360sdk_pay_new_bankcard_pay_fail", StatUtils.buildParams(message));
                        }
                    }
                    if (functionCode == 1036 || functionCode == 1035) {
                        activity.finish();
                    }
                } else if (PayDelegate.PayStatus.TOKEN_INVALID != status && PayDelegate.PayStatus.QT_INVALID != status) {
                    // On this status the message carries the password token, which goes into the
                    // intent before the order is placed.
                    if (PayDelegate.PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS == status) {
                        payIntent.putExtra("pwd_token", message);
                        startPay(new String[]{"do_pay_order"});
                    } else if (PayDelegate.PayStatus.NO_MOBILE_PAY_PWD == status) {
                        ToastUtil.show(activity, message);
                        if (pwdPayDialog != null) {
                            pwdPayDialog.dismiss();
                            pwdPayDialog = null;
                        }
                        if (functionCode == 1036 || functionCode == 1035) {
                            activity.finish();
                        }
                    } else if (PayDelegate.PayStatus.MOBILE_PAY_PWD_ERROR == status) {
                        showPwdErrorDialog(message, new Runnable() {
                            @Override
                            public void run() {
                                showPwdPayDialog();
                            }
                        }, false);
                    } else if (PayDelegate.PayStatus.MOBILE_PAY_PWD_ERROR_LOCK == status) {
                        showPwdErrorDialog(message, null, true);
                    } else {
                        // Offline text wins; otherwise the server message is used unless it is
                        // empty or the literal text null, in which case a fixed retry text is
                        // shown.
                        String tips = "";
                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                            tips = "支付失败，请检查您的网络是否正常";
                        }
                        payInProgress = false;
                        pendingAction = null;
                        payOrderId = "";
                        if (TextUtils.isEmpty(tips)) {
                            if (!TextUtils.isEmpty(message) && !message.equals("null")) {
                                tips = message;
                            } else {
                                tips = "支付失败，请重新下单";
                            }
                        }
                        showPayFailDialog(tips, payResultInfo);
                        if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                            if (isBankCardBound) {
                                QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", AgreementPrefs.buildReasonParams(message));
                                StatUtils.onEvent(activity, "360sdk_pay_binded_bankcard_pay_fail", StatUtils.buildParams(message));
                            } else {
                                QHStatDo.event("360sdk_bank_card_new_card_pay_fail", AgreementPrefs.buildReasonParams(message));
                                StatUtils.onEvent(activity, "360sdk_pay_new_bankcard_pay_fail", StatUtils.buildParams(message));
                            }
                        }
                    }
                } else {
                    payInProgress = false;
                    if (pwdPayDialog != null) {
                        pwdPayDialog.dismiss();
                        pwdPayDialog = null;
                    }
                    showPayFailDialog(message, null);
                }
            } else {
                payInProgress = false;
                pendingAction = null;
                payOrderId = "";
                resetSmsVerify();
                if (!"360bi".equalsIgnoreCase(getPayType())) {
                    refreshAfterPay();
                }
                // zfb always queries when no detail arrived, even on success, so the result
                // reported comes from the server.
                if ("zfb".equalsIgnoreCase(getPayType()) && payResultInfo == null) {
                    queryPayResult(orderId);
                } else if (PayDelegate.PayStatus.ONGOING == status && payResultInfo == null && !TextUtils.isEmpty(orderId) && functionCode == 1025) {
                    setPayorderId(orderId);
                } else if (!"MOBILE_WEIXIN".equalsIgnoreCase(getPayType()) && !"360bi".equalsIgnoreCase(getPayType()) || payResultInfo != null) {
                    if ("360bi".equalsIgnoreCase(getPayType()) && payResultInfo == null) {
                        queryPayResult(orderId);
                    } else {
                        if (PayDelegate.PayStatus.ONGOING != status && !"MOBILE_CARD".equalsIgnoreCase(getPayType()) && !"JCARD".equalsIgnoreCase(getPayType())) {
                            if (payResultInfo == null) {
                                queryPayResult(orderId);
                            } else {
                                // Event 65293 hands the detail and order id to the owner of this
                                // view; card and JCARD types and ongoing orders take the branch
                                // below instead.
                                payViewCallback.onEvent(65293, null, payResultInfo, orderId);
                                if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                                    if (isBankCardBound) {
                                        QHStatDo.event("360sdk_bank_card_binded_card_pay_success", AgreementPrefs.buildContextParams(activity));
                                        StatUtils.onEvent(activity, "360sdk_pay_binded_bankcard_pay_success");
                                    } else {
                                        QHStatDo.event("360sdk_bank_card_new_card_pay_success", AgreementPrefs.buildContextParams(activity));
                                        StatUtils.onEvent(activity, "360sdk_pay_new_bankcard_pay_success");
                                    }
                                }
                            }
                        } else if (payResultInfo == null) {
                            queryPayResult(orderId);
                        } else {
                            showPayFailDialog("订单正在处理中...", null);
                        }
                        PayLog.log(logTag, "mPayCardDetailEditor = " + cardDetailInputor);
                        if (cardDetailInputor != null) {
                            cardDetailInputor.clearFields();
                        }
                        // Everything from here runs for each status that reaches this block,
                        // including ongoing and the cases that only started a query.
                        currentPayType.setPaidAmount(getPayAmount());
                        SdkLog.debug("UsePluginWebSocket", "母体支付成功：amount:" + getPayAmount());
                        HashMap map = new HashMap<>();
                        map.put("order_id", orderId);
                        map.put("cp_order_id", payIntent.getStringExtra("app_order_id"));
                        map.put("amount", payIntent.getStringExtra("amount"));
                        map.put("product_id", payIntent.getStringExtra("product_id"));
                        map.put("product_name", payIntent.getStringExtra("product_name"));
                        map.put("pay_time", "" + System.currentTimeMillis());
                        map.put("pay_type", "" + payIntent.getIntExtra("function_code", -1));
                        map.put("coupon_amount", this.couponAmount);
                        PluginEventReporter.report("pay_success", map);
                    }
                } else if (!TextUtils.isEmpty(message) && message.endsWith("HEEPAY_WEIXIN")) {
                    setPayorderId(orderId);
                } else if (!TextUtils.isEmpty(orderId)) {
                    queryPayResult(orderId);
                } else if (!TextUtils.isEmpty(payOrderIdExtra)) {
                    queryPayResult(payOrderIdExtra);
                } else {
                    ToastUtil.show(activity, "无有效订单号");
                }
            }
        } else {
            final String tips = message;
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
                        showSmsVerify(tips, false, -1);
                    } else {
                        showSmsVerify(tips, false, 0);
                    }
                }
            };
            // VERIFY_DEATH also resets the box and stops its timer before the dialog is reposted.
            if (PayDelegate.PayStatus.VERIFY_DEATH == status) {
                resetSmsVerify();
                dismissSmsVerify();
            }
            post(pendingAction);
        }
    }

    private void resetSmsVerify() {
        if (smsVerifyBox != null) {
            smsVerifyBox.reset();
        }
    }

    /**
     * An empty argument shows the selected bound card; ADD_NEW_CARD shows the add-new entry with
     * an empty inputor. With no bound cards, the row hides and only the inputor shows. With an
     * empty argument and the inputor already visible, it returns early so typing is not
     * interrupted.
     */
    private void showBankCardButtonText(String showeBankCard) {
        setCardTips(payTypeTipsLayout, new String[]{"支持工、招、建、中、农等主流银行卡"});
        if ((this.boundCardList != null) && (!this.boundCardList.isEmpty())) {
            if ((TextUtils.isEmpty(showeBankCard)) && (this.cardDetailInputor != null) && (this.cardDetailInputor.getVisibility() == 0)) {
                return;
            }
            this.bankCardRow.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(showeBankCard) || !showeBankCard.equals(ChangePayTypeView.ADD_NEW_CARD)) {
                setCardTips(payTypeTipsLayout, new String[]{"使用已关联的银行卡进行支付"});
                this.cardDetailInputor.setVisibility(View.GONE);
                this.bankCardTailView.setVisibility(View.VISIBLE);
                // selectedBoundCard must be set here; loadBoundCards always selects the first card
                // when the list is not empty.
                this.bankCardNameView.setImageDrawable(this.resourceManager.getDrawable(BankCodeMapper.getIconId(this.selectedBoundCard.getBankCode())), DimenUtil.dip2px(getContext(), 16.0F), DimenUtil.dip2px(getContext(), 16.0F));
                this.bankCardNameView.setText(this.selectedBoundCard.getBankName() + this.selectedBoundCard.getCardTypeName());
                this.bankCardTailView.setText(Html.fromHtml("(尾号&nbsp;" + this.selectedBoundCard.getCardTail()) + ")");
                // A selected card draws a full 1px border in portrait and none otherwise, whereas
                // the add-new entry keeps the open-bottom border used elsewhere.
                if (this.screenMode == 65282) {
                    this.bankCardRow.setPadding(1, 1, 1, 1);
                    return;
                }
                this.bankCardRow.setPadding(0, 0, 0, 0);
                return;
            }
            this.bankCardNameView.setImageDrawable(this.resourceManager.getDrawable(1073741952), DimenUtil.dip2px(getContext(), 16.0F), DimenUtil.dip2px(getContext(), 16.0F));
            this.bankCardNameView.setText("添加新的银行卡");
            this.bankCardTailView.setText(" ");
            if (this.screenMode == 65282) {
                this.bankCardRow.setPadding(1, 1, 1, 0);
            } else {
                this.bankCardRow.setPadding(0, 0, 0, 1);
            }
        } else {
            bankCardRow.setVisibility(View.GONE);
        }
        cardDetailInputor.setVisibility(View.VISIBLE);
        cardDetailInputor.resetView();
        payButton.setText("下一步");
    }

    /**
     * After a payment, quick pay reloads the cards and 360bi refreshes the balance; other types
     * change nothing.
     */
    private final void refreshAfterPay() {
        if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
            this.refreshBoundCards();
        } else if ((this.balanceHeaderView != null) && ("360bi".equalsIgnoreCase(getPayType()))) {
            this.balanceHeaderView.refresh(true);
        }
    }

    /**
     * Reloads only when the list is missing or empty, or when the repository marks it dirty; the
     * dirty flag is cleared first. For quick pay it then redraws the row and the chooser.
     */
    private final void refreshBoundCards() {
        if ((this.boundCardList == null) || (this.boundCardList.isEmpty()) || (PayOrderRepository.isCardListDirty())) {
            PayOrderRepository.setCardListDirty(false);
            this.loadBoundCards();
        }
        if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
            if (this.screenMode == 65281) {
                this.payTypeTipsLayout = this.findPayTypeLayout("BANK_QUICKPAY");
                this.payTypeTipsLayout = (LinearLayout) this.payTypeTipsLayout.getChildAt(0);
            }
            showBankCardButtonText("");
            if (this.changePayTypeView != null) {
                this.changePayTypeView.setBoundCardList(this.boundCardList, "");
            }
        }
    }

    /**
     * Maps the query code to a status: 0 is success, 1 failure, 2 ongoing, and anything else
     * LOCERROR, which reposts pendingAction in handlePayResult. Daikou statistics are recorded
     * after that, and only when the intent's bank_code is ZFB_DAIKOU.
     */
    private void queryPayResult(final String payOrderIdValue) {
        LoadingDialog.INSTANCE.show(activity, "正在查询支付结果...");
        PayOrderRepository.queryPayResult(this.activity, AppInfo.getAppKey(), payOrderIdValue, this.payIntent.getStringExtra("access_token"), new PayOrderRepository.PayOrderQueryCallback() {
            @Override
            public void onResult(int code, String message, PayResponse.PayResponseDetail result) {
                LoadingDialog.INSTANCE.hide();
                PayDelegate.PayStatus status;
                if (code == 1) {
                    status = PayDelegate.PayStatus.FAILURE;
                } else if (code == 0) {
                    status = PayDelegate.PayStatus.SUCCESS;
                } else if (code == 2) {
                    status = PayDelegate.PayStatus.ONGOING;
                } else {
                    status = PayDelegate.PayStatus.LOCERROR;
                }
                payResultInfo = result;
                PayLog.log(logTag, "轮询结果resultCode=" + code);
                PayLog.log(logTag, "轮询结果resultMsg=" + message);
                PayLog.log(logTag, "轮询结果result=" + result);
                handlePayResult(status, payOrderIdValue, message);
                HookLog.log("jw", "result code:" + code + ",msg:" + message + ",result:" + result);
                if ("ZFB_DAIKOU".equals(payIntent.getStringExtra("bank_code"))) {
                    if (status == PayDelegate.PayStatus.SUCCESS) {
                        DaikouStatistics.record(activity, true, "pay_daikou_end_succ", true, true, null);
                    } else {
                        DaikouStatistics.record(activity, true, "pay_daikou_end_fail", true, false, message);
                    }
                }
            }
        });
    }

    /**
     * Sends the result only once. The host activity must implement ActivityCallback, or the cast
     * throws.
     */
    private final void callbackPayResult() {
        if (!callbackSent) {
            callbackSent = true;
            payInProgress = false;
            ((ActivityCallback) activity).execCallback(AppUtil.buildCallbackResult(resultCode));
        }
    }

    /**
     * Returns a constant true, so every caller picks the recharge-order text.
     */
    protected final boolean isRechargeOrder() {
        return true;
    }

    protected final String getQihooUserId() {
        return this.payIntent.getStringExtra("qihoo_user_id");
    }

    protected final String getAccessToken() {
        return this.payIntent.getStringExtra("access_token");
    }

    /**
     * Returns "" before any type is set, so string comparisons on the result never see null.
     */
    protected final String getPayType() {
        if (this.currentPayType == null) {
            return "";
        }
        return this.currentPayType.getBankCode();
    }

    /**
     * Both switches count as on only when the type's value is exactly 1; no type means off.
     */
    protected final boolean isCouponEnabled() {
        return (this.currentPayType != null) && (this.currentPayType.getCouponSwitch() == 1);
    }

    protected final boolean isQcoinEnabled() {
        return (this.currentPayType != null) && (this.currentPayType.getQcoinSwitch() == 1);
    }

    /**
     * Defaults to portrait when the extra is missing.
     */
    protected final boolean isPortrait() {
        return this.payIntent.getBooleanExtra("screen_orientation", true);
    }

    /**
     * Parsed from the amount extra on each call, so writing that extra (as validatePayAmount does)
     * changes every later read.
     */
    protected long getPayAmount() {
        return DimenUtil.parseLong(this.payIntent.getStringExtra("amount"));
    }

    /**
     * An empty or null limit counts as 0, so any coupon applies; any other text must be a number
     * or Long.parseLong throws.
     */
    protected long getCouponLimit() {
        return TextUtils.isEmpty(this.couponLimit) ? 0L : Long.parseLong(this.couponLimit);
    }

    protected boolean isRechargeMode() {
        return this.payIntent.getBooleanExtra("isRecharge", false);
    }

    protected boolean isPluginOrder() {
        return "1".equals(this.payIntent.getStringExtra("order_source"));
    }

    /**
     * Positions the float tip above the given view. It is posted so the view has its layout
     * position; in screenMode 65281 the tip goes into the current type's tab. The tip is first
     * added invisible, and once its height is known it is padded up. Example: a field at (40, 300)
     * with a 60px-high tip gives padding (40, 240); a field at y 20 clamps to 0.
     */
    public final void showCouponTip(final String text, final View upView) {
        if (upView != null) {
            upView.post(new Runnable() {
                @Override
                public void run() {
                    if (APayContainer.this.screenMode == 65281) {
                        APayContainer.this.scrollContentFrame = APayContainer.this.findPayTypeFrame(APayContainer.this.currentPayType.getBankCode());
                    }
                    final int[] arrayOfInt = new int[2];
                    APayWidget.getRelativePosition(upView, APayContainer.this.scrollContentFrame, arrayOfInt);
                    floatTip.showText(text, APayContainer.this.scrollContentFrame);
                    floatTip.tipLayout.setVisibility(View.INVISIBLE);
                    floatTip.tipLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            floatTip.tipLayout.setPadding(arrayOfInt[0], Math.max(arrayOfInt[1] - floatTip.tipText.getHeight(), 0), 0, 0);
                            floatTip.tipLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    public final void hideCouponTip() {
        this.floatTip.hideTip();
    }

    /**
     * Creates the face-value row once; later calls move it from its old parent into the new one. A
     * tap opens the amount grid for the type given on the first call.
     */
    protected void showFaceValueRow(ViewGroup paramViewGroup, LinearLayout.LayoutParams paramLayoutParams, final PayType payType) {
        if (this.faceValueRow == null) {
            this.faceValueRow = new LinearLayout(this.activity);
            this.faceValueRow.setLayoutParams(paramLayoutParams);
            this.faceValueRow.setBackgroundColor(-3355444);
            this.faceValueRow.setOrientation(0);
            if (this.screenMode == 65282) {
                this.faceValueRow.setPadding(1, 1, 1, 0);
            } else {
                this.faceValueRow.setPadding(0, 0, 0, 1);
            }
            LinearLayout localLinearLayout = new LinearLayout(this.activity);
            localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            localLinearLayout.setOrientation(0);
            this.resourceManager.setStateBackgroundColor(localLinearLayout, -1, -3355444, -3355444);
            localLinearLayout.setGravity(16);
            this.faceValueRow.addView(localLinearLayout);
            localLinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAmountSelector(payType);
                }
            });
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
            if (this.screenMode == 65282) {
                localLayoutParams.leftMargin = DimenUtil.dip2px(this.activity, 15.0F);
            }
            localLayoutParams.rightMargin = DimenUtil.dip2px(this.activity, 18.0F);
            TextView localTextView = new TextView(this.activity);
            localTextView.setTextColor(-16777216);
            localTextView.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 16.0F));
            localTextView.setText("面值");
            localTextView.setLayoutParams(localLayoutParams);
            localLinearLayout.addView(localTextView);
            LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-2, -2);
            localLayoutParams2.weight = 1.0F;
            this.faceValueView = new TextView(this.activity);
            this.faceValueView.setTextColor(-10066330);
            this.faceValueView.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 16.0F));
            // Amounts are divided by 100 with integer division, so a default of 5000 shows 50 and
            // 5050 also shows 50.
            this.faceValueView.setText(payType.getDefaultAmount() / 100 + "元");
            this.faceValueView.setLayoutParams(localLayoutParams2);
            localLinearLayout.addView(this.faceValueView);
            ImageView localImageView = new ImageView(this.activity);
            LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(DimenUtil.dip2px(this.activity, 9.0F), DimenUtil.dip2px(this.activity, 15.0F));
            localLayoutParams3.leftMargin = DimenUtil.dip2px(this.activity, 15.0F);
            localLayoutParams3.rightMargin = DimenUtil.dip2px(this.activity, 15.0F);
            localImageView.setLayoutParams(localLayoutParams3);
            localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.resourceManager.setStateDrawable(localImageView, 1073742045, 1073742046, 1073742046);
            localLinearLayout.addView(localImageView);
        } else {
            paramViewGroup.removeView(this.faceValueRow);
        }
        paramViewGroup.addView(this.faceValueRow);
    }

    protected long getQcoinRate() {
        return this.qcoinRate;
    }

    /**
     * Opens the agreement in the SDK's container activity (function code 263) in the host
     * activity's orientation, as an in-SDK call.
     */
    private void openAgreementPage() {
        boolean isPortrait = activity.getIntent().getBooleanExtra("screen_orientation", true);
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isPortrait);
        intent.putExtra("function_code", 263);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "《服务协议》");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "https://pay.example/htmlpage/quick_pay_agreement.html");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
        intent.putExtra("is_in_sdk_call", true);
        intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        activity.startActivity(intent);
    }

    /**
     * Same launch as openAgreementPage but with the ad's URL and a detail title.
     */
    private void openDetailPage(String url) {
        boolean isPortrait = activity.getIntent().getBooleanExtra("screen_orientation", true);
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isPortrait);
        intent.putExtra("function_code", 263);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "详情介绍");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
        intent.putExtra("is_in_sdk_call", true);
        intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        activity.startActivity(intent);
    }

    private final void showBankNotice() {
        PayDialog dialog = new PayDialog(getContext());
        dialog.initialize2(screenMode);
        dialog.setBackgroundResource(-1073741706);
        dialog.setTitle("温馨提示");
        dialog.setSingleButton("知道了", -300544);
        dialog.setMessage("该银行卡将与您的帐号和当前设备绑定，如需解绑，请到银行卡管理界面操作。",
                new LinearLayout.LayoutParams(-2, -2));
        dialog.show();
    }

    private final void showReservedPhoneNotice() {
        PayDialog dialog = new PayDialog(getContext());
        dialog.initialize2(screenMode);
        dialog.setBackgroundResource(-1073741706);
        dialog.setTitle("银行预留手机号");
        dialog.setSingleButton("知道了", -300544);
        dialog.setMessage("银行预留手机号是您在办理该银行卡时所填写的手机号。\n没有预留手机号，或手机换号、停用等情况，请联系该银行的客服。",
                new LinearLayout.LayoutParams(-2, -2));
        dialog.show();
    }

    /**
     * Downloads on a background thread and loads the file from savePath on the main thread. If
     * nothing decodable was saved, createFromPath returns null and the image is cleared. The image
     * is shown only when the current type is 360bi.
     */
    private void downloadAdImage(String url, final String savePath) {
        if (!TextUtils.isEmpty(url)) {
            PayLog.log(logTag, "ad picture Path: ", savePath);
            final ImageDownloader downloader = ImageDownloader.getInstance(activity);
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return download((String[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onDownloaded((String) result);
                }

                protected String download(String... args) {
                    String imageUrl = DimenUtil.getStringArg(0, args);
                    String path = DimenUtil.getStringArg(1, args);
                    // Returns the downloader's result or an error text; onDownloaded ignores it
                    // and checks the file itself.
                    return !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(path) ? downloader.download(imageUrl, path) : "Url or savePath is null";
                }

                protected void onDownloaded(String result) {
                    PayLog.log(APayContainer.this.logTag, "下载图片完成");
                    APayContainer.this.adDrawable = Drawable.createFromPath(savePath);
                    APayContainer.this.adImageView.setImageDrawable(APayContainer.this.adDrawable);
                    if ("360bi".equalsIgnoreCase(APayContainer.this.currentPayType.getBankCode())) {
                        APayContainer.this.adImageView.setVisibility(View.VISIBLE);
                    }
                }
            }.execute(new String[]{url, savePath});
        }
    }

    /**
     * Tabbed layout: the header selector, a divider, the tab view (weight 1, taking the free
     * height), the button and the label. Each selector item's tag must be its PayType. Every
     * buildPayTypePage call reassigns payTypeTipsLayout, bankCardLayout and adImageView, so after
     * the loop they point at the last tab's views.
     */
    private void buildPayTypeTabs() {
        setBackgroundColor(-723724);
        createLayoutParams(new int[]{-1, -2});
        int margin = DimenUtil.dip2px(activity, 10.0F);
        headerView = createPayTypeView(margin);
        addView(headerView);
        addView(PayViewFactory.createDivider(activity, 1));
        tabView = new ViewPagerTabView(activity, 0, new ViewPagerTabView.OnTabChangeListener() {
            @Override
            public void onTabUnselected(int index, ViewPagerTabView.Tab tab) {
            }

            @Override
            public void onTabSelected(int index, ViewPagerTabView.Tab tab) {
                // Selecting a tab mirrors the choice into the header selector.
                if (tab != null && tab.header != null) {
                    APayContainer.this.payTypeView.selectView(tab.header);
                }
            }
        });
        LinearLayout.LayoutParams tabParams = createLayoutParams(new int[]{-1, -1});
        tabParams.weight = 1.0F;
        tabView.setLayoutParams(tabParams);
        tabView.setTabHeight(DimenUtil.dip2px(activity, 50.0F));
        tabView.setSeperatorHeight(DimenUtil.dip2px(activity, 17.0F));
        PayLog.log(logTag, "count：", Integer.valueOf(payTypeView.getCount()));
        for (int i = 0; i < payTypeView.getCount(); i++) {
            View view = payTypeView.getItemView(i);
            PayType tag = (PayType) view.getTag();
            ViewPagerTabView.Tab tab = new ViewPagerTabView.Tab(view, buildPayTypePage(tag));
            tabView.addTab(tab);
            // Records each code's tab index for findPayTypeFrame; a code present twice keeps the
            // later index.
            tabIndexByType.put(tag.getBankCode(), i);
        }
        tabView.notifyTabsChanged();
        addView(tabView);
        LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams(-1, DimenUtil.dip2px(activity, 45.0F));
        payButtonParams.topMargin = margin;
        payButtonParams.leftMargin = DimenUtil.dip2px(activity, 15.0F);
        payButtonParams.rightMargin = DimenUtil.dip2px(activity, 15.0F);
        payButtonParams.bottomMargin = margin / 2;
        payButton = new CustButton(activity);
        payButton.setLayoutParams(payButtonParams);
        payButton.setId(PayViewId.GO_PAY_ID.ordinal());
        payButton.setTextColor(-1);
        payButton.setTextSize(1, DimenUtil.scaleTextSize(activity, 13.3F));
        resourceManager.setStateDrawable(payButton, -1073741670, -1073741668, -1073741669);
        payButton.initClickHook();
        payButton.attachClickHook();
        payButton.setOnClickListener(this);
        addView(payButton);
        LinearLayout.LayoutParams versionLayout = createLayoutParams(new int[]{-1, -2});
        versionLayout.topMargin = margin / 8;
        versionLayout.bottomMargin = margin / 8;
        versionLayout.rightMargin = DimenUtil.dip2px(activity, 15.0F);
        versionLayout.leftMargin = margin;
        TextView versionView = new TextView(activity);
        versionView.setText("2.1.4");
        versionView.setLayoutParams(versionLayout);
        versionView.setGravity(85);
        versionView.setTextColor(-5657684);
        versionView.setTextSize(1, DimenUtil.scaleTextSize(activity, 10.0F));
        addView(versionView);
    }

    /**
     * Copies the current coupon and amount into the intent and opens the picker; its answer
     * returns to onActivityResult as request 108.
     */
    protected void setupCouponListener() {
        setOnClickVouchersListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QHStatDo.event("360sdk_change_coupon_click", null);
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount);
                payIntent.putExtra("coupon_limit", couponLimit);
                payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
                AppUtil.openCouponSelector(activity, payIntent);
            }
        });
    }

    /**
     * One tab page, nested as: page, scroll view, frame, inner layout holding [tips row,
     * bankCardLayout]. findPayTypeFrame and findPayTypeLayout walk exactly this path. The grey
     * frame with 1px bottom padding draws a line under the white content.
     */
    private View buildPayTypePage(PayType payType) {
        LinearLayout pageLayout = new LinearLayout(activity);
        pageLayout.setOrientation(1);
        pageLayout.setLayoutParams(createLayoutParams(new int[]{-1}));
        LinearLayout.LayoutParams scrollParams = createLayoutParams(new int[]{-1});
        scrollParams.weight = 1.0F;
        PayScrollView scrollView = new PayScrollView(activity);
        scrollView.setBackgroundColor(-723724);
        scrollView.setLayoutParams(scrollParams);
        pageLayout.addView(scrollView);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackgroundColor(-2236963);
        scrollView.addView(frameLayout, new ViewGroup.LayoutParams(-1, -1));
        frameLayout.setPadding(0, 0, 0, 1);
        int margin = DimenUtil.dip2px(activity, 10.0F);
        LinearLayout innerLayout = new LinearLayout(activity);
        innerLayout.setBackgroundColor(-1);
        innerLayout.setOrientation(1);
        innerLayout.setPadding(margin, margin, 0, 0);
        frameLayout.addView(innerLayout, new ViewGroup.LayoutParams(-1, -2));
        String bankCode = payType.getBankCode();
        payTypeTipsLayout = createTipsRow(innerLayout, margin, !"zfb".equalsIgnoreCase(bankCode));
        bankCardLayout = new LinearLayout(activity);
        bankCardLayout.setOrientation(1);
        innerLayout.addView(bankCardLayout, new ViewGroup.LayoutParams(-1, -2));
        // The card row, chooser and inputor fields are single, so they belong to whichever
        // quick-pay tab is built last.
        if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
            buildBankCardRow();
            loadBoundCards();
            setupChangePayTypeView();
            addCardDetailInputor(bankCardLayout);
        } else if (!"zfb".equalsIgnoreCase(bankCode)) {
            if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
                addCardInfoInputor(bankCardLayout, payType);
            } else if ("JCARD".equalsIgnoreCase(bankCode)) {
                addJcardInputor(bankCardLayout);
            }
        }
        // Here the tips block sits inside bankCardLayout, after any inputors, not beside it as on
        // the single page.
        LinearLayout tipsBlock = createTipsBlock(bankCardLayout, margin);
        if ("zfb".equalsIgnoreCase(bankCode)) {
            setAlipayTips(payTypeTipsLayout);
        }
        if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
            setCardTips(payTypeTipsLayout, new String[]{payType.getTips()});
        } else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
            setCardTips(payTypeTipsLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_mobile_card_tips)});
            setTipsWithHtml(tipsBlock, payType.getTips());
        }
        String adPic = payIntent.getStringExtra("ad_pic");
        final String adUrl = payIntent.getStringExtra("ad_url");
        LinearLayout.LayoutParams adLayout;
        if (screenMode == 65281) {
            adLayout = new LinearLayout.LayoutParams(-1, -2);
            adImageView = new QihooBiChargeTipImageView(activity);
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            int w = DimenUtil.dip2px(activity, 350.0F);
            int h = w * 78 / 481;
            adLayout = new LinearLayout.LayoutParams(w, h);
            adImageView = new ImageView(activity);
        }
        adLayout.topMargin = margin;
        adLayout.leftMargin = margin;
        adLayout.rightMargin = margin;
        adLayout.bottomMargin = margin;
        adImageView.setVisibility(View.GONE);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(adUrl)) {
                    QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
                    openDetailPage(adUrl);
                }
            }
        });
        if (!TextUtils.isEmpty(adPic)) {
            String path = activity.getCacheDir() + "/" + FileNameUtils.toFileName(adPic);
            if (!new File(path).exists()) {
                downloadAdImage(adPic, path);
            } else {
                PayLog.log(logTag, "act_pic is exists");
                adDrawable = Drawable.createFromPath(path);
                adImageView.setImageDrawable(adDrawable);
            }
        }
        // The ad image goes last in bankCardLayout and stays hidden until shown elsewhere.
        bankCardLayout.addView(adImageView, adLayout);
        return pageLayout;
    }

    /**
     * Walks tab content, then its first child (the scroll view), then that view's first child (the
     * frame). A code with no tab unboxes null and throws.
     */
    private FrameLayout findPayTypeFrame(String bankCode) {
        return (FrameLayout) ((ScrollView) ((LinearLayout) tabView.getTab((Integer) tabIndexByType.get(bankCode)).content)
                .getChildAt(0)).getChildAt(0);
    }

    private LinearLayout findPayTypeLayout(String bankCode) {
        return (LinearLayout) findPayTypeFrame(bankCode).getChildAt(0);
    }

    /**
     * The grid and dialog are built once per screen, using the options, default and type given on
     * the first call; there are 3 columns in screenMode 65281 and 4 otherwise.
     */
    private void showAmountSelector(PayType payType) {
        if (activity != null) {
            if (amountGrid == null) {
                amountGrid = new PayAmountSelectorGrid(activity);
                amountGrid.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                String[] amounts = payType.getAmountOptions();
                amountGrid.setUnit("元");
                int columns = screenMode == 65281 ? 3 : 4;
                amountGrid.setOnAmountSelectedListener(new PayAmountSelectorGrid.OnAmountSelectedListener() {
                    @Override
                    public void onAmountSelected(String amount) {
                        if (APayContainer.this.amountDialog != null) {
                            APayContainer.this.amountDialog.dismiss();
                        }
                        // The grid is detached from its wrapper and the dialog dropped, so the
                        // next call can put the same grid into a new dialog.
                        if (APayContainer.this.amountGrid != null) {
                            ((ViewGroup) APayContainer.this.amountGrid.getParent()).removeAllViews();
                        }
                        APayContainer.this.amountDialog = null;
                        if (APayContainer.this.faceValueView != null) {
                            // The chosen amount is shown divided by 100 with integer division, the
                            // same as the default.
                            APayContainer.this.faceValueView.setText(Integer.parseInt(amount) / 100 + "元");
                        }
                    }
                });
                amountGrid.setDataArray(amounts, String.valueOf(payType.getDefaultAmount()), columns);
            }
            if (amountDialog == null) {
                amountDialog = new PayDialog(activity);
                amountDialog.initialize2(65281);
                amountDialog.setBackgroundResource(-1073741706);
                amountDialog.setTitle("选择充值卡面值");
                amountDialog.setContentPadding(DimenUtil.dip2px(activity, 10.0F), 0, DimenUtil.dip2px(activity, 10.0F), 0);
                amountDialog.setCancelable(true);
                LinearLayout gridLayout = new LinearLayout(activity);
                gridLayout.addView(amountGrid);
                gridLayout.setOrientation(0);
                gridLayout.setGravity(1);
                amountDialog.setContentView(gridLayout);
            }
            amountDialog.show();
        }
    }

    public boolean isSigning() {
        return signing;
    }

    public void setSigning(boolean signing) {
        this.signing = signing;
    }

    /**
     * With the keyboard up, portrait hides the pay button and landscape hides the header to make
     * room.
     */
    void onKeyboardShown() {
        PayLog.log("KeyBoardState", "onKeyBoardStateShow\n");
        View target;
        if (screenMode == 65282) {
            target = this.payButton;
        } else {
            target = headerView;
        }
        if (target != null) {
            target.setVisibility(View.GONE);
        }
    }

    void onKeyboardHidden() {
        PayLog.log("KeyBoardState", "onKeyBoardStateHide\n");
        View target;
        if (screenMode == 65282) {
            target = this.payButton;
        } else {
            target = headerView;
        }
        if (target != null) {
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detects the keyboard from jumps in the layout bottom. The first pass sets the baseline, and
     * a change larger than 76dp counts. Example: if 76dp is 228px, a bottom going from 1920 to
     * 1100 (-820) means shown and back (+820) means hidden, while a 100px change is ignored.
     * Bottoms beyond the screen height are skipped.
     */
    void handleLayoutChange(boolean changed, int l, int t, int r, int b) {
        PayLog.log("KeyBoardState",
                "onLayout,changed=" + changed + ",l=" + l + ",t=" + t + ",r=" + r + ",b=" + b);
        if (changed) {
            if (displayMetrics != null && b > displayMetrics.heightPixels) {
                PayLog.log("KeyBoardState",
                        "screen width,height=" + displayMetrics.widthPixels + "," + displayMetrics.heightPixels);
                PayLog.log("KeyBoardState", "'b > screen height' ignore");
            } else {
                if (lastKeyboardHeight == -1) {
                    lastKeyboardHeight = b;
                }
                int keyboardHeightLimit = DimenUtil.dip2px(activity, 76.0F);
                int changedHeight = b - lastKeyboardHeight;
                lastKeyboardHeight = b;
                PayLog.log("KeyBoardState",
                        "onLayout,keyboardHeightLimit=" + keyboardHeightLimit + ",changedHeight=" + changedHeight);
                if (changedHeight != 0 && Math.abs(changedHeight) > keyboardHeightLimit) {
                    if (changedHeight > 0) {
                        onKeyboardHidden();
                    } else {
                        onKeyboardShown();
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Detection is posted so it runs after the current layout pass ends, not during it.
        super.onLayout(changed, l, t, r, b);
        post(new Runnable() {
            @Override
            public void run() {
                APayContainer.this.handleLayoutChange(changed, l, t, r, b);
            }
        });
    }

    /**
     * Before the button exists, this reports enabled.
     */
    boolean isPayButtonEnabled() {
        return payButton != null ? payButton.isEnabled() : true;
    }

    /**
     * Queries the stored web-pay order and clears it, so a second call queries null.
     */
    public void queryWapPayResult() {
        HookLog.log("jw", "query wx wap");
        queryPayResult(pendingWapOrderId);
        pendingWapOrderId = null;
    }

    /**
     * Runs only for zfb after an order was created. A sign URL without an account id means not
     * signed, so the order is reported failed. An account id without a URL means the first sign
     * worked: prefs are updated and the order queried. Other combinations only hide the loading
     * dialog, a query error still queries the order, and a null result does nothing more.
     */
    public void checkDaikouSignResult() {
        if (currentPayType != null && "zfb".equalsIgnoreCase(currentPayType.getBankCode()) && payOrderCreated) {
            LoadingDialog.INSTANCE.show(activity, "正在查询签约状态...");
            new DaikouSignQueryTask(activity, new AsyncCallbackRunner.DataCallback() {
                @Override
                public void onResult(int code, String msg, Object data) {
                    handleResult(code, msg, (DaikouSignQueryTask.Result) data);
                }

                public void handleResult(int code, String msg, DaikouSignQueryTask.Result result) {
                    LoadingDialog.INSTANCE.hide();
                    payButton.setEnabled(true);
                    if (result != null) {
                        if (result.getErrorCode() == 0) {
                            if (!TextUtils.isEmpty(result.getSignUrl()) && TextUtils.isEmpty(result.getSignAccountId())) {
                                APayContainer.this.signUrl = result.getSignUrl();
                                handlePayResult(PayDelegate.PayStatus.FAILURE, lastOrderNo, "");
                                StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_failed",
                                        StatUtils.singleMap("PayFailedReason", "签约失败"));
                            } else if (TextUtils.isEmpty(result.getSignUrl()) && !TextUtils.isEmpty(result.getSignAccountId())) {
                                setAlipayTips(payTypeTipsLayout);
                                PrefsUtil.putBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), true);
                                PrefsUtil.putBoolean(activity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
                                queryPayResult(lastOrderNo);
                                StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_sign_first_success");
                            }
                        } else {
                            StatUtils.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_failed",
                                    StatUtils.singleMap("PayFailedReason", "签约查询网络异常"));
                            queryPayResult(lastOrderNo);
                        }
                    }
                }
            }).execute(new String[]{AppInfo.getAppKey()});
        }
    }

    /**
     * Only zfb amounts are tracked; the listeners are rebound and the status recomputed for each
     * new amount.
     */
    @Override
    public void onPayAmountChanged(double amount) {
        if (currentPayType.getBankCode().equalsIgnoreCase("zfb")) {
            this.payAmount = amount;
            PayLog.log(logTag, "->currentPayAmountChanged:payAmount=" + amount);
            bindDaikouListeners();
            refreshAlipayStatus(currentPayType);
        }
    }

    /**
     * Returns the pay-type selector placed at the top of both layouts; the tabs themselves are
     * built from payTypeView, the view passed to the constructor.
     */
    protected abstract View createPayTypeView(int margin);

    /**
     * Called from setupCouponListener; subclasses attach the listener to their own coupon control.
     */
    public abstract void setOnClickVouchersListener(View.OnClickListener clickCallback);

    /**
     * Whether qcoin is applied to this payment; the amount, coupon and password checks all read
     * it.
     */
    protected abstract boolean isQcoinUsed();

    /**
     * Qcoin amount taken off the payment; only counted where isQcoinUsed is also true.
     */
    protected abstract long getQcoinAmount();

    /**
     * Used for the ad image when screenMode is 65281, where it fills the width.
     */
    public class QihooBiChargeTipImageView extends ImageView {
        public QihooBiChargeTipImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // keeps the ad image at a fixed 481:78 aspect ratio
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) * 78 / 481, 1073741824));
        }
    }

    /**
     * One reusable frame holding the tip text. It is moved into whichever container needs it and
     * positioned by the frame's padding.
     */
    private class PayFloatTip {
        private FrameLayout tipLayout;
        private TextView tipText;

        private PayFloatTip(Context paramContext) {
            this.tipLayout = new FrameLayout(paramContext);
            this.tipText = new TextView(paramContext);
            this.tipText.setTextColor(-1);
            this.tipText.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            this.tipText.setTextSize(1, DimenUtil.scaleTextSize(paramContext, 15.0F));
            this.tipText.setGravity(16);
            APayContainer.this.resourceManager.setBackground(this.tipText, -1073741775);
            this.tipLayout.addView(this.tipText, new FrameLayout.LayoutParams(-2, -2));
        }

        /**
         * The tip is detached from any previous container first, since a view can have only one
         * parent.
         */
        private void showText(String text, ViewGroup parent) {
            this.tipText.setText(text);
            ViewParent oldParent = this.tipLayout.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(this.tipLayout);
            }
            parent.addView(this.tipLayout);
        }

        /**
         * The padding is reset so the next showCouponTip starts from the top-left corner before
         * its own offset.
         */
        private void hideTip() {
            this.tipLayout.setPadding(0, 0, 0, 0);
            ViewParent oldParent = this.tipLayout.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(this.tipLayout);
            }
        }
    }

    /**
     * Receives the list from PayHelper.queryBoundCards; startPayFlow branches on whether it is
     * empty.
     */
    public interface ListCallback {
        void onListReady(List list);
    }
}
