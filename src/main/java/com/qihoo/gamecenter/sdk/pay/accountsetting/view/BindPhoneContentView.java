/*
 * Builds the phone-binding screen, which shows a loading line first. Once the account details
 * load, it shows either a card with the already-bound phone number or hands off to a binding flow
 * started through QcoinUtil. The constructor loads the account through AccountHelper. Success
 * swaps the loading layout for the scroll view and calls bindPhone; failure turns the loading text
 * into a tap-to-retry prompt. For an unbound account, bindPhone registers a broadcast receiver
 * that shows a toast and, except on cancel, finishes the activity. The receiver is unregistered on
 * success, on finish and on detach.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.pay.util.BindResultHelper;
import com.zentero.qcoinpay.QcoinUtil;

public class BindPhoneContentView
  extends FrameLayout
{
  private Activity activity;
  private AccountNameView accountNameView;
  private Intent intent;
  private LinearLayout loadingLayout;
  private TextView loadingText;
  private PayResourceManager resourceTheme;
  private LinearLayout rootLayout;
  private ScrollView scrollView;
  private LinearLayout scrollContent;
  private TextView phoneNumberView;
  /**
   * Read from the screen_orientation extra, defaulting to true; it picks the padding and the card
   * spacing.
   */
  private boolean portrait;
  /**
   * Non-null only while registered, which also guards against registering twice.
   */
  private BindResultReceiver bindResultReceiver;
  /**
   * Set by showLoadError and cleared only in initLoadingView. After the first failure every later
   * tap retries, even while a retry is still loading.
   */
  private boolean loadFailed = false;
  
  private BindPhoneContentView(Context context)
  {
    super(context);
  }
  
  public BindPhoneContentView(Activity activity, Intent intent)
  {
    // Order matters: the root layout must exist before initLoadingView adds the loading layout to
    // it. Both must exist before loadUserInfo, whose success callback swaps them.
    this(activity);
    this.intent = intent;
    this.activity = activity;
    resourceTheme = PayResourceManager.getInstance(this.activity);
    portrait = intent.getBooleanExtra("screen_orientation", true);
    AccountHelper.reset();
    initViews();
    initLoadingView();
    loadUserInfo();
  }
  
  /**
   * The scroll view is built here but not attached; showContent adds it once the load succeeds.
   */
  private void initViews()
  {
    rootLayout = new LinearLayout(activity);
    rootLayout.setOrientation(1);
    rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    addView(rootLayout);
    int verticalPadding;
    int horizontalPadding;
    // Portrait uses 15 dp vertical and 80 dp horizontal padding, otherwise 20 dp each way. The
    // column's bottom padding stays 0 in both cases.
    if (portrait)
    {
      verticalPadding = DimenUtil.dip2px(activity, 15.0F);
      horizontalPadding = DimenUtil.dip2px(activity, 80.0F);
    }
    else
    {
      verticalPadding = DimenUtil.dip2px(activity, 20.0F);
      horizontalPadding = verticalPadding;
    }
    accountNameView = new AccountNameView(activity);
    accountNameView.setLayoutParams(new LinearLayout.LayoutParams(-1, DimenUtil.dip2px(activity, 40.0F)));
    accountNameView.setPadding(horizontalPadding, 0, 0, 0);
    rootLayout.addView(accountNameView);
    scrollView = new ScrollView(activity);
    scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    scrollContent = new LinearLayout(activity);
    scrollContent.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
    scrollContent.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    scrollContent.setOrientation(1);
    scrollView.addView(scrollContent);
  }
  
  /**
   * Package-private, so SmsBindResultListener can call it again after an SMS bind reports success.
   * A bound account gets the card rebuilt. Otherwise the result receiver is registered before the
   * external flow starts, so the flow's result has a listener.
   */
  final void bindPhone()
  {
    if (AccountHelper.isPhoneBound())
    {
      showBindPhoneView();
    }
    else
    {
      registerBindReceiver("mg_is_caller");
      String[] cookies = AccountHelper.getCookies();
      // each cookie value is passed on without its two-character prefix
      String qCookie;
      // A three-character value "abc" yields "c"; null, empty or two-character values become null.
      if ((!TextUtils.isEmpty(cookies[0])) && (cookies[0].length() > 2)) {
        qCookie = cookies[0].substring(2);
      } else {
        qCookie = null;
      }
      String tCookie;
      if ((!TextUtils.isEmpty(cookies[1])) && (cookies[1].length() > 2)) {
        tCookie = cookies[1].substring(2);
      } else {
        tCookie = null;
      }
      // The flow starts only if both cookies remain; otherwise the receiver stays registered and
      // nothing else happens.
      if ((!TextUtils.isEmpty(qCookie)) && (!TextUtils.isEmpty(tCookie))) {
        QcoinUtil.bindPhoneNunmber(activity, AccountHelper.getQid(), qCookie, tCookie, "mg_is_caller", "为了保障支付安全，请绑定手机号，出现支付风险时，用于接收验证短信", "绑定手机号需要短信确认，验证码已下发至", null);
      }
    }
  }
  
  /**
   * The action is the package name plus the suffix. From API 33 the receiver is registered as not
   * exported, so other apps' broadcasts are not delivered to it. On any failure the field is
   * reset, so a later call can try again.
   */
  private void registerBindReceiver(String actionSuffix)
  {
    if (bindResultReceiver == null) {
      try
      {
        IntentFilter filter = new IntentFilter(activity.getPackageName() + actionSuffix);
        bindResultReceiver = new BindResultReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
          activity.registerReceiver(bindResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
          activity.registerReceiver(bindResultReceiver, filter);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        bindResultReceiver = null;
      }
    }
  }
  
  private void unregisterBindReceiver()
  {
    // The field is cleared only after a successful unregister; a failed attempt leaves it set for
    // a later call.
    if (bindResultReceiver != null) {
      try
      {
        activity.unregisterReceiver(bindResultReceiver);
        bindResultReceiver = null;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    // Releases the receiver whenever the view leaves the window, covering exits that never receive
    // a result.
    unregisterBindReceiver();
    super.onDetachedFromWindow();
  }
  
  /**
   * Clears the column and rebuilds the tips text and a themed card with an icon, the phone number
   * and a comment line. Repeated calls replace the content instead of stacking it.
   */
  private void showBindPhoneView()
  {
    scrollContent.removeAllViews();
    TextView tipsView = new TextView(activity);
    tipsView.setTextSize(1, DimenUtil.scaleTextSize(activity, 14.7F));
    tipsView.setTextColor(-11776948);
    tipsView.setText(StringResources.getString(StringResources.StringKey.bind_phone_tips));
    scrollContent.addView(tipsView);
    // The spacing is 15 dp, or 10 dp in portrait, and serves as both the card's top margin and its
    // vertical padding.
    int spacing = DimenUtil.dip2px(activity, 15.0F);
    if (portrait) {
      spacing = DimenUtil.dip2px(activity, 10.0F);
    }
    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
    cardParams.topMargin = spacing;
    RelativeLayout cardLayout = new RelativeLayout(activity);
    cardLayout.setLayoutParams(cardParams);
    cardLayout.setGravity(16);
    resourceTheme.setBackground(cardLayout, -1073741630);
    cardLayout.setPadding(DimenUtil.dip2px(activity, 7.0F), spacing, DimenUtil.dip2px(activity, 7.0F), spacing);
    scrollContent.addView(cardLayout);
    RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(-1, -2);
    // Rule 9 aligns the row to the parent's left edge.
    rowParams.addRule(9, -1);
    rowParams.topMargin = DimenUtil.dip2px(activity, 7.0F);
    LinearLayout rowLayout = new LinearLayout(activity);
    rowLayout.setLayoutParams(rowParams);
    rowLayout.setGravity(16);
    rowLayout.setOrientation(0);
    cardLayout.addView(rowLayout);
    ImageView iconView = new ImageView(activity);
    iconView.setLayoutParams(new FrameLayout.LayoutParams(DimenUtil.dip2px(activity, 50.0F), DimenUtil.dip2px(activity, 50.0F)));
    resourceTheme.setBackground((View)iconView, 1073741858);
    rowLayout.addView(iconView);
    LinearLayout textLayout = new LinearLayout(activity);
    textLayout.setLayoutParams(rowParams);
    textLayout.setGravity(16);
    textLayout.setOrientation(1);
    rowLayout.addView(textLayout);
    LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(-2, -2);
    phoneParams.bottomMargin = DimenUtil.dip2px(activity, 8.0F);
    phoneParams.leftMargin = DimenUtil.dip2px(activity, 10.0F);
    phoneNumberView = new TextView(activity);
    phoneNumberView.setLayoutParams(phoneParams);
    String phoneNumber = AccountHelper.getPhoneNumber();
    // An empty number leaves the text view blank.
    if (!TextUtils.isEmpty(phoneNumber)) {
      phoneNumberView.setText(phoneNumber);
    }
    phoneNumberView.setTextColor(-11776948);
    phoneNumberView.setTextSize(1, DimenUtil.scaleTextSize(activity, 14.0F));
    textLayout.addView(phoneNumberView);
    LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(-2, -2);
    commentParams.leftMargin = DimenUtil.dip2px(activity, 10.0F);
    TextView commentView = new TextView(activity);
    commentView.setLayoutParams(commentParams);
    commentView.setText(StringResources.getString(StringResources.StringKey.bind_phone_comment1));
    commentView.setTextColor(-11776948);
    commentView.setTextSize(1, DimenUtil.scaleTextSize(activity, 13.3F));
    textLayout.addView(commentView);
    // If the account is not reported as bound, the whole column is hidden (visibility 8 is GONE).
    if (!AccountHelper.isPhoneBound()) {
      scrollContent.setVisibility(8);
    }
    invalidate();
  }
  
  /**
   * Leaves the loading layout in place and turns its text into the retry prompt.
   */
  private void showLoadError()
  {
    loadFailed = true;
    loadingText.setText("获取信息失败，请点击刷新");
  }
  
  /**
   * Swaps the loading layout for the scroll view once a load succeeds.
   */
  private void showContent()
  {
    rootLayout.removeView(loadingLayout);
    rootLayout.addView(scrollView);
  }
  
  /**
   * A centred, full-size layout (gravity 17) with one 35 dp text line, which is both the loading
   * message and, after a failure, the retry button.
   */
  private void initLoadingView()
  {
    loadFailed = false;
    loadingLayout = new LinearLayout(activity);
    loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    loadingLayout.setGravity(17);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, DimenUtil.dip2px(activity, 35.0F));
    textParams.gravity = 17;
    loadingText = new TextView(activity);
    loadingText.setLayoutParams(textParams);
    loadingText.setGravity(17);
    loadingText.setText(StringResources.getString(StringResources.StringKey.loading_tip));
    loadingText.setTextSize(1, DimenUtil.scaleTextSize(activity, 14.0F));
    loadingText.setTextColor(-11842745);
    loadingText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // tapping retries only after a failed load
        if (loadFailed)
        {
          loadingText.setText(StringResources.getString(StringResources.StringKey.loading_tip));
          loadUserInfo();
        }
      }
    });
    loadingLayout.addView(loadingText);
    rootLayout.addView(loadingLayout);
  }
  
  private void loadUserInfo()
  {
    // On success the content is shown and AccountHelper.reset runs before bindPhone; the result
    // string is not used.
    AccountHelper.load(activity, AccountHelper.getQid(), new AccountHelper.LoadCallback()
    {
      @Override
      public void onSuccess(String result)
      {
        showContent();
        AccountHelper.reset();
        bindPhone();
      }
      
      @Override
      public void onFailure()
      {
        showLoadError();
      }
    });
  }
  
  /**
   * Handles the outcome sent under the registered action. A pay error code of 1008 shows a
   * re-login toast first, then bind_state decides the rest. 1700 notifies BindResultHelper of a
   * phone bind and finishes. 1500 only toasts and keeps both the screen and the receiver. 1600 and
   * 1800 toast and then, like 0 or any other value, unregister and finish.
   */
  private class BindResultReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent broadcast)
    {
      Bundle extras = broadcast.getExtras();
      String payErrorCode = extras.getString("pc_error_code");
      extras.getString("uc_error_code");
      extras.getString("error_msg");
      if ("1008".equals(payErrorCode)) {
        ToastUtil.show(context, "用户身份异常, 请重新登录");
      }
      int bindState = extras.getInt("bind_state");
      if (bindState != 0)
      {
        if (bindState == 1700)
        {
          ToastUtil.show(activity, "绑定手机号成功");
          unregisterBindReceiver();
          BindResultHelper.notifyBindSuccess(activity, intent, "phone");
          activity.finish();
          return;
        }
        if (bindState == 1500)
        {
          ToastUtil.show(activity, "绑定手机号取消");
          return;
        }
        if (bindState == 1600) {
          ToastUtil.show(activity, "绑定手机号失败");
        } else if (bindState == 1800) {
          ToastUtil.show(activity, "绑定手机号已存在");
        }
      }
      unregisterBindReceiver();
      activity.finish();
    }
  }
}
