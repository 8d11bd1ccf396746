/*
 * Builds a vertical wallet panel for a payment screen and keeps it in step with a background
 * balance query. The panel holds a risk-tip row, a clickable coupon row, a coin-balance row with a
 * spinner and refresh button, and a charge section with a recharge button, promo text and an
 * optional ad banner. The constructor parses the server time from PayInfo and then builds the
 * layout and the charge section in that order. The promo and ad checks compare that time against
 * start/end windows. queryBalance starts a task whose callback stores the balance, updates the
 * balance row when payType matches, and reports to the QueryListener.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task.QibBalanceTask;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoLoader.AdInfo;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoLoader.PayInfo;
import com.qihoo.gamecenter.sdk.pay.dialog.PayDialog2;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.pay.util.DateParser;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.bbs.WebLauncher;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;

/**
 * Serves as the click listener for its own charge button and ad banner; the coupon row, risk tip
 * and refresh button use anonymous listeners instead.
 */
public class QihooWalletContent extends LinearLayout implements
		android.view.View.OnClickListener {
	/**
	 * Path under the app cache directory derived from the first ad's image URL; it stays null when
	 * there is no ad image, and showAdImage returns early in that case.
	 */
	private String adCachePath = null;
	private ImageView adImageView;
	/**
	 * Milliseconds parsed from PayInfo's server time; it stays 0 when that time is missing or
	 * unparseable, and both window checks compare against it.
	 */
	private long serverTime;
	TextView riskTipView;
	private TextView chargeTipView;
	/**
	 * Not private because the dialog callback created in buildRiskTip hides it once the
	 * pay-password switch reads 1.
	 */
	LinearLayout riskLayout;
	private PayInfo payInfo;
	private Activity activity;
	/**
	 * Optional; every call site checks for null before notifying.
	 */
	private QueryListener queryListener;
	/**
	 * The balance callback updates the balance text only when this equals "360bi" ignoring case,
	 * so it must be set before a result arrives.
	 */
	private String payType;

	/**
	 * The in-flight balance query; queryBalance cancels it before starting a new one, so only the
	 * latest query normally reaches the callback.
	 */
	private AsyncTask balanceTask;
	private TextView qibBalanceView;
	private TextView qibLabelView;
	/**
	 * After a successful query this holds the server balance multiplied by 100, and the view
	 * divides it by 100 again for display.
	 */
	private long qibBalance = -999999999;// -999999999 表示获取失败
	private ImageButton refreshButton;
	private LinearLayout loadingLayout;
	/**
	 * First assigned to the arrow image in the coupon row, then reassigned in buildBalanceRow to
	 * the spinner image; showLoading and showBalance act on the spinner.
	 */
	private ImageView loadingIcon;
	private FrameLayout loadingFrame;
	/**
	 * Background image behind the spinner; it is visible only between showLoading and showBalance.
	 */
	private ImageView loadingOverlay;
	private CustButton chargeButton;
	private PayResourceManager resourceManager;
	/**
	 * Only initialises the base view and zeroes the server time; the public constructor chains
	 * here first.
	 */
	private QihooWalletContent(Context context) {
		super(context);
		serverTime = 0;
	}

	/**
	 * Order matters: activity and resourceManager must be set before buildLayout, since every
	 * builder uses them. serverTime must be set before buildChargeSection, because the promo and
	 * ad checks read it.
	 */
	public QihooWalletContent(Activity context, PayInfo info) {
		this(context);
		activity = context;
		resourceManager = PayResourceManager.getInstance(activity);
		payInfo = info;
		if ((payInfo != null) && (payInfo.getServerTime() != null))
			serverTime = parseTime(payInfo.getServerTime());
		buildLayout();
		buildChargeSection();
	}
	
	

	/**
	 * Adds children top to bottom: the risk tip, a 12dp spacer, the coupon row, then the balance
	 * row. The coupon row is a 46dp container holding a 45dp row plus a 1dp separator. Here -1 is
	 * MATCH_PARENT, -2 is WRAP_CONTENT and orientation 1 is vertical.
	 */
	private void buildLayout() {
		setLayoutParams(new LayoutParams(-1, -1));
		setOrientation(1);
		addView(buildRiskTip());
		LinearLayout space = new LinearLayout(activity);
		space.setLayoutParams(new LayoutParams(-1, DimenUtil.dip2px(activity, 12)));
		addView(space);

		LinearLayout.LayoutParams couponLayoutParam = new LayoutParams(-1,
				DimenUtil.dip2px(activity, 46f));
		LinearLayout couponLayout = new LinearLayout(activity);
		couponLayout.setLayoutParams(couponLayoutParam);
		couponLayout.setOrientation(1);
		couponLayout.setBackgroundColor(Color.WHITE);
		addView(couponLayout);

		RelativeLayout couponsLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams couponsLayoutParam = new RelativeLayout.LayoutParams(
				-1, DimenUtil.dip2px(activity, 45f));
		couponsLayout.setLayoutParams(couponsLayoutParam);
		couponsLayout.setPadding(DimenUtil.dip2px(activity, 10), 0,
				DimenUtil.dip2px(activity, 10), 0);
		couponLayout.addView(couponsLayout);
		couponLayout.addView(buildSeparator(activity));
		// Logs two stat events and opens the coupon screen. The flag passed is true when the
		// configuration orientation is 2, which is ORIENTATION_LANDSCAPE.
		couponsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vw) {
				QHStatDo.event("360sdk_wallet_coupon_click",null);
				StatUtils.onEvent(activity, "360sdk_wallet_coupon_click");
				openCouponActivity(activity.getResources().getConfiguration().orientation == 2);
			}
		});

		RelativeLayout.LayoutParams couponsLeftLayoutParam = new RelativeLayout.LayoutParams(
				-2, -2);
		couponsLeftLayoutParam
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		couponsLeftLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);

		LinearLayout couponsLeftLayout = new LinearLayout(activity);
		couponsLeftLayout.setLayoutParams(couponsLeftLayoutParam);
		couponsLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
		couponsLayout.addView(couponsLeftLayout);

		ImageView couponIcon = new ImageView(activity);
		couponIcon.setLayoutParams(new LinearLayout.LayoutParams(DimenUtil.dip2px(
				activity, 30f), DimenUtil.dip2px(activity, 30f)));

		resourceManager.setBackground((View) couponIcon, 1073741999);
		couponsLeftLayout.addView(couponIcon);

		TextView labView = new TextView(activity);
		labView.setTextColor(Color.parseColor("#333333"));
		labView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, 14.0f));
		labView.setPadding(DimenUtil.dip2px(activity, 5), 0, 0, 0);
		labView.setText("游戏代金券");

		couponsLeftLayout.addView(labView);

		RelativeLayout.LayoutParams couponsRightLayoutParam = new RelativeLayout.LayoutParams(
				-2, -1);
		couponsRightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		LinearLayout couponsRightLayout = new LinearLayout(activity);
		couponsRightLayout.setLayoutParams(couponsRightLayoutParam);
		couponsRightLayout.setGravity(Gravity.CENTER);
		couponsLayout.addView(couponsRightLayout);

		LinearLayout.LayoutParams couponsRightChildLayoutParam = new LinearLayout.LayoutParams(
				-2, -2);
		// Gets its id from the PayViewId ordinal so it can be found by id elsewhere.
		qibLabelView = new TextView(activity);
		qibLabelView.setLayoutParams(couponsRightChildLayoutParam);
		qibLabelView.setId(PayViewId.QIB_LABEL_ID.ordinal());
		qibLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, 12.0f));
		qibLabelView.setTextColor(Color.parseColor("#999999"));
		couponsRightLayout.addView(qibLabelView);

		LinearLayout arrowLayout = new LinearLayout(activity);// 箭头布局
		arrowLayout.setPadding(DimenUtil.dip2px(activity, 5), 0, 0, 0);
		arrowLayout
				.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		LinearLayout.LayoutParams couponsLeftChildLayoutParam = new LinearLayout.LayoutParams(-2, -2);
		loadingIcon = new ImageView(activity);
		loadingIcon.setLayoutParams(couponsLeftChildLayoutParam);
		resourceManager.setBackground((View) loadingIcon, 1073742009);
		arrowLayout.setVisibility(LinearLayout.VISIBLE);
		arrowLayout.setGravity(Gravity.CENTER);
		arrowLayout.addView(loadingIcon);
		couponsRightLayout.addView(arrowLayout);
		addView(buildBalanceRow());
	}

	/**
	 * Returns a 1dp gray rule indented 5dp on the left. The parameter shadows the field of the
	 * same name.
	 */
	private View buildSeparator(Activity activity) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
				DimenUtil.dip2px(activity, 1));
		params.leftMargin = DimenUtil.dip2px(activity, 5);
		ImageView image = new ImageView(activity);
		image.setLayoutParams(params);
		image.setBackgroundColor(Color.rgb(223, 223, 223));
		return image;
	}

	/**
	 * Builds a 50dp container from a 1px top line, a 48dp clickable text and a 1dp bottom line.
	 * Gravity 48 is TOP and 80 is BOTTOM. The container starts GONE and is shown only when the
	 * stored switch is not 1.
	 */
	private View buildRiskTip() {
		riskLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams ppparams = new LinearLayout.LayoutParams(-1,
				DimenUtil.dip2px(activity, 50.0F));
		riskLayout.setBackgroundColor(Color.rgb(255, 247, 240));
		riskLayout.setLayoutParams(ppparams);
		riskLayout.setVisibility(View.GONE);

		riskLayout.setOrientation(1);
		View topSplit = new View(activity);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		p.gravity = 48;
		topSplit.setLayoutParams(p);
		topSplit.setBackgroundColor(0x00FFFFFF);
		riskLayout.addView(topSplit);

		riskTipView = new TextView(activity);
		LinearLayout.LayoutParams ptparams = new LinearLayout.LayoutParams(-1,
				DimenUtil.dip2px(activity, 48.0F));
		ptparams.setMargins(DimenUtil.dip2px(activity, 10), 0,
				DimenUtil.dip2px(activity, 10.0F), 0);
		riskTipView.setLayoutParams(ptparams);
		riskTipView.setPadding(0, DimenUtil.dip2px(activity, 6.0f), 0, 0);
		riskTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				DimenUtil.scaleTextSize(activity, 12.0F));
		riskTipView.setTextColor(Color.rgb(102, 102, 102));
		riskTipView.setGravity(Gravity.CENTER_VERTICAL);
		riskTipView
				.setText(Html
						.fromHtml(
								"<p>您的账户存在风险，为了提升安全性请<font color='#3a6ed9'>设置手机支付密码&gt;</font></p>"));
		riskLayout.addView(riskTipView);
		View bottomSplit = new View(activity);
		LinearLayout.LayoutParams b = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity,
						1.0F));
		b.gravity = 80;
		bottomSplit.setLayoutParams(b);
		bottomSplit.setBackgroundColor(Color.rgb(221, 221, 221));
		riskLayout.addView(bottomSplit);
		// Opens a non-cancelable PayDialog2. Its listener ignores the event code and hides the row
		// only if PayConfig reports the pay-password switch as 1 at that moment.
		riskTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PayDialog2 dialog = new PayDialog2(activity);
				dialog.setListener(new LimitSetListener() {
					@Override
					public void onEvent(int code, View view, Object... objects) {
						if (1 == PayConfig.getPayPwdSwitch())
							riskLayout.setVisibility(View.GONE);
					}
				});
				dialog.setCancelable(false);
				dialog.show(false);
			}
		});

		// Any stored value other than 1 leaves the tip visible.
		if (1 != PrefsUtil.getInt(activity, "pay_pwd_switch"))
			riskLayout.setVisibility(View.VISIBLE);
		return riskLayout;
	}

	/**
	 * Builds a 45dp white row with a left icon and title. On the right it places the balance text
	 * (hidden, initially "无"), the loading frame with overlay and spinner, and the refresh button
	 * (hidden). Only the outer layout is returned; the inner views are reached through fields.
	 */
	private View buildBalanceRow() {
		LinearLayout balanceLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams balanceLayoutParam = new LayoutParams(-1,
				DimenUtil.dip2px(activity, 45f));
		balanceLayout.setBackgroundColor(Color.WHITE);
		balanceLayout.setPadding(DimenUtil.dip2px(activity, 10), 0, DimenUtil.dip2px(
				activity, 10), 0);
		balanceLayout.setLayoutParams(balanceLayoutParam);

		RelativeLayout contnetView = new RelativeLayout(activity);
		contnetView.setLayoutParams(new RelativeLayout.LayoutParams(-1, DimenUtil.dip2px(activity,
				45f)));
		balanceLayout.addView(contnetView);

		RelativeLayout.LayoutParams couponsLeftLayoutParam = new RelativeLayout.LayoutParams(
				-2, -2);
		couponsLeftLayoutParam
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		couponsLeftLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);

		LinearLayout leftLayout = new LinearLayout(activity);
		leftLayout.setLayoutParams(couponsLeftLayoutParam);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		contnetView.addView(leftLayout);

		ImageView leftIcon = new ImageView(activity);
		leftIcon.setLayoutParams(new LinearLayout.LayoutParams(DimenUtil.dip2px(
				activity, 30f), DimenUtil.dip2px(activity, 30f)));
		resourceManager.setBackground((View) leftIcon, 1073742035);
		leftLayout.addView(leftIcon);

		TextView title = new TextView(activity);
		title.setLayoutParams(couponsLeftLayoutParam);
		title.setTextColor(Color.parseColor("#333333"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, 14.0f));
		title.setGravity(Gravity.CENTER);
		title.setPadding(DimenUtil.dip2px(activity, 5), 0, 0, 0);
		title.setText("360币余额");
		leftLayout.addView(title);

		RelativeLayout.LayoutParams couponsRightLayoutParam = new RelativeLayout.LayoutParams(
				-2, -1);
		couponsRightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		LinearLayout rightLayout = new LinearLayout(activity);
		rightLayout.setLayoutParams(couponsRightLayoutParam);
		rightLayout.setGravity(Gravity.CENTER);
		contnetView.addView(rightLayout);

		LinearLayout.LayoutParams couponsRightChildLayoutParam = new LinearLayout.LayoutParams(
				-2, -2);
		qibBalanceView = new TextView(activity);
		qibBalanceView.setLayoutParams(couponsRightChildLayoutParam);
		qibBalanceView.setVisibility(LinearLayout.GONE);
		qibBalanceView.setId(PayViewId.QIB_BALANCE_ID.ordinal());
		qibBalanceView.setText("无");
		qibBalanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, 12.0f));
		qibBalanceView.setTextColor(Color.parseColor("#999999"));
		rightLayout.addView(qibBalanceView);

		loadingLayout = new LinearLayout(activity);
		loadingLayout.setLayoutParams(new LayoutParams(-2, -2));
		loadingFrame = new FrameLayout(activity);
		loadingFrame.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		loadingLayout.addView(loadingFrame);
		ImageView bg = new ImageView(activity);
		bg.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));

		bg.setScaleType(ScaleType.FIT_XY);

		resourceManager.setBackground(bg, 1073742020);
		loadingFrame.addView(bg);
		bg.setVisibility(LinearLayout.GONE);
		// Kept so that showLoading and showBalance can toggle the overlay together with the
		// spinner.
		loadingOverlay = bg;

		FrameLayout.LayoutParams couponsRightChildLayoutParam2 = new FrameLayout.LayoutParams(
				-2, -2);
		// Overwrites the field set in buildLayout, so from here on loadingIcon refers to this
		// spinner image.
		loadingIcon = new ImageView(activity);
		loadingIcon.setLayoutParams(couponsRightChildLayoutParam2);
		loadingLayout.setVisibility(LinearLayout.GONE);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingFrame.addView(loadingIcon);
		rightLayout.addView(loadingLayout);
		LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(
				-2, -2);
		refreshParams.leftMargin = DimenUtil.dip2px(activity, 3);
		refreshButton = new ImageButton(activity);
		refreshButton.setLayoutParams(refreshParams);
		refreshButton.setVisibility(View.GONE);

		// Gives the refresh button three drawable ids from the resource manager, one for each
		// button state.
		resourceManager.setStateDrawable((View) refreshButton, 
				1073741884, 
				1073741885, 
				1073741884);
		// Runs a non-silent query, so a successful refresh shows the success toast.
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				queryBalanceLegacy(false);
			}
		});
		rightLayout.addView(refreshButton);
		return balanceLayout;
	}

	/**
	 * Only the comparison in the balance callback reads this value.
	 */
	public void setPayType(String type) {
		payType = type;
	}

	/**
	 * Swaps in the spinner image and attaches an endless 1-second linear rotation about the image
	 * centre. It then hides the balance text and shows the loading frame and overlay. The refresh
	 * button is made visible but is not disabled here.
	 */
	private void showLoading() {
		resourceManager.setBackground((View) loadingIcon, 1073742019);
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		refreshButton.setVisibility(View.VISIBLE);

		loadingIcon.setAnimation(anim);
		qibBalanceView.setVisibility(LinearLayout.GONE);
		loadingLayout.setVisibility(LinearLayout.VISIBLE);
		loadingOverlay.setVisibility(LinearLayout.VISIBLE);

	}

	/**
	 * Undoes showLoading: it hides the loading frame and overlay, stops the rotation, shows the
	 * text and re-enables the refresh button. It is public, so callers may end the loading state
	 * themselves.
	 */
	public void showBalance() {
		loadingLayout.setVisibility(LinearLayout.GONE);
		qibBalanceView.setVisibility(LinearLayout.VISIBLE);
		refreshButton.setEnabled(true);
		loadingIcon.clearAnimation();
		loadingOverlay.setVisibility(LinearLayout.GONE);
	}

	/**
	 * Passing auto as true makes the query silent, which suppresses the success toast and forwards
	 * the flag to the listener as isSilent. The order is: cancel the old task, reset to the
	 * failure sentinel, show the spinner, call onCleared, then start the task.
	 */
	public void queryBalance(final boolean auto) {
		if (balanceTask != null) {
			balanceTask.cancel(true);
		}
		PayLog.log("QihooWalletContent", "qid = " + AccountHelper.getQid());
		qibBalance = -999999999;
		showLoading();
		if (this.queryListener != null) {
			this.queryListener.onCleared();
		}

		balanceTask = new QibBalanceTask(activity,
				new AsyncCallbackRunner.DataCallback<QibBalanceTask.Result>() {

					@Override
					public void onResult(int code, String msg,
							QibBalanceTask.Result data) {

						// Resetting first means every failure branch below leaves the failure
						// sentinel in place.
						qibBalance = -999999999;

						// A nonzero task code is reported as a connectivity toast at the bottom of
						// the screen.
						if (code != 0) {
							ToastUtil.show(
									activity,
									StringResources
											.getString(StringResources.StringKey.network_not_connected),
									Toast.LENGTH_SHORT, Gravity.BOTTOM);
						} else if (data == null) {
							PayLog.log("QihooWalletContent", "360币余额查询失败, HttpResp is null");
							ToastUtil.show(
									activity,
									StringResources
											.getString(StringResources.StringKey.qib_query_fail));
						} else {
							// Example: a server balance of 12 becomes 1200 here and is shown as
							// "12个". A balance of 0 stays 0 and is shown as "无".
							if (data.isSuccess()) {
								qibBalance = data.getBalance();
								if (hasBalance()) {
									qibBalance = qibBalance * 100;
								}
								if (!auto) {
									ToastUtil.show(
											activity,
											StringResources
													.getString(StringResources.StringKey.qib_query_success));
								}
							} else {
								PayLog.log("QihooWalletContent", "360币余额查询失败, ErrCode: ",
										data.getErrorCode());
								ToastUtil.show(
										activity,
										StringResources
												.getString(StringResources.StringKey.qib_query_fail));

							}

						}

						// For any other pay type the text is left alone and showBalance is not
						// called, so the row stays in the loading state set by showLoading.
						if ("360bi".equalsIgnoreCase(payType)) {
							qibBalanceView
									.setText(qibBalance == -999999999 ? "查询失败"
											: new StringBuilder(
													String.valueOf(qibBalance / 100))
													.append("个")
													.toString());

							// This final branch sets the text shown: the sentinel gives "查询失败",
							// zero gives "无", anything else gives whole units plus "个".
							if (qibBalance == -999999999) {
								qibBalanceView.setText("查询失败");
							} else if (qibBalance == 0) {
								qibBalanceView.setText("无");
							} else {
								qibBalanceView.setText(qibBalance / 100 + "个");
							}
							showBalance();
							refreshButton.setVisibility(View.VISIBLE);
						}
						// The listener always receives "360bi" as the pay type and the stored
						// value, which is either in hundredths or the failure sentinel.
						if (queryListener != null)
							queryListener.onQueried("360bi", qibBalance, auto);
					}
				});
		// The task receives the user id first and the access token second.
		balanceTask.execute(new String[] { AccountHelper.getQid(),
				AccountHelper.getAccessToken() });
	}

	/**
	 * Plain delegate to queryBalance; the refresh button still calls it.
	 */
	@Deprecated
	public void queryBalanceLegacy(boolean auto) {
		queryBalance(auto);
	}

	public void setOnQueryListener(QueryListener listener) {
		queryListener = listener;
	}

	/**
	 * False from the moment a query starts until a successful result, and after any failure.
	 */
	public boolean hasBalance() {
		return qibBalance != -999999999;
	}

	/**
	 * Adds a full-size padded column. It holds the charge button (45dp tall with a 25dp top
	 * margin) and then a weighted tip container with bottom gravity. Because the container takes
	 * the leftover height, the promo text and ad banner sit at the bottom.
	 */
	private void buildChargeSection() {
		LinearLayout.LayoutParams fillParams = new LayoutParams(-1, -1);
		LinearLayout content = new LinearLayout(activity);
		content.setPadding(DimenUtil.dip2px(activity, 10), 0, DimenUtil.dip2px(
				activity, 10), 0);
		content.setLayoutParams(fillParams);
		content.setOrientation(LinearLayout.VERTICAL);
		addView(content);
		this.chargeButton = new CustButton(activity);
		LinearLayout.LayoutParams buttonParams = new LayoutParams(-1,
				DimenUtil.dip2px(activity, 45.0F));
		buttonParams.topMargin = DimenUtil.dip2px(activity, 25.0F);
		chargeButton.setLayoutParams(buttonParams);
		chargeButton.setTextColor(Color.WHITE);
		chargeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, 14.0f));

		// Gives the charge button three drawable ids for its states.
		resourceManager.setStateDrawable(chargeButton, -1073741717, -1073741716, -1073741717);
		chargeButton.setText("充值360币");
		// The click hook is initialised and attached before this class registers itself as the
		// listener.
		chargeButton.initClickHook();
		chargeButton.attachClickHook();
		chargeButton.setOnClickListener(this);
		content.addView(chargeButton);

		LinearLayout tipContainer = new LinearLayout(activity);
		LinearLayout.LayoutParams tipContainerParams = new LayoutParams(-1, -1);
		tipContainerParams.weight = 1;
		tipContainerParams.bottomMargin = DimenUtil.dip2px(activity, 10);
		tipContainer.setOrientation(LinearLayout.VERTICAL);
		tipContainer.setLayoutParams(tipContainerParams);
		tipContainer.setGravity(Gravity.BOTTOM);

		chargeTipView = new TextView(activity);
		chargeTipView.setTextColor(Color.parseColor("#FF6C00"));
		chargeTipView.setLayoutParams(new LayoutParams(-1, DimenUtil.dip2px(
				activity, 16.0F)));
		// Text is shown only when the promo window is active and the activity type is "1". If the
		// window is active but the type differs, the view keeps its default visibility with no
		// text.
		if (isPromoActive()) {
			if ((payInfo.getActivityType() != null)
					&& (payInfo.getActivityType().equals("1"))) {
				chargeTipView.setVisibility(View.VISIBLE);
				chargeTipView.setText(payInfo.getActivityText());
			}
		} else {
			chargeTipView.setVisibility(View.INVISIBLE);
		}
		chargeTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3f));
		tipContainer.addView(chargeTipView);

		// Its height follows the width through a fixed aspect ratio; it stays hidden until
		// showAdImage succeeds.
		adImageView = new QihooBiChargeTipImageView(activity);
		adImageView
				.setLayoutParams(new LayoutParams(-1, LayoutParams.WRAP_CONTENT));
		adImageView.setVisibility(View.GONE);
		// Only the first ad is used. A cached file is shown at once; otherwise it is downloaded to
		// that path and shown when the download finishes.
		if (payInfo != null) {
			AdInfo[] tmp = payInfo.getAds();
			if ((tmp != null) && (tmp.length > 0)) {
				if (tmp[0].getImageUrl() != null) {
					adCachePath = (activity.getCacheDir() + "/" + FileNameUtils
							.toFileName(tmp[0].getImageUrl()));
					if (!new File(adCachePath).exists())
						downloadAdImage(tmp[0].getImageUrl(), adCachePath);
					else
						showAdImage();
				}
			}
		}

		adImageView.setOnClickListener(this);
		tipContainer.addView(adImageView);
		content.addView(tipContainer);
	}

	/**
	 * Shows the banner only while the ad window is active and the cached file exists, recording an
	 * exposure stat each time. An inactive window hides the banner.
	 */
	private void showAdImage() {
		if (isAdActive()) {
			if ((adCachePath == null) || (!(new File(adCachePath).exists())))
				return;
			// 曝光
			QHStatDo.event("360sdk_wallet_show_ad",null);
			StatUtils.onEvent(this.activity, "360sdk_wallet_show_ad");

			Drawable d = new BitmapDrawable();
			d = BitmapDrawable.createFromPath(adCachePath);
			adImageView.setImageDrawable(d);
			adImageView.setVisibility(View.VISIBLE);

		} else {
			adImageView.setVisibility(View.GONE);
		}

	}

	/**
	 * An empty URL does nothing. The download runs on an AsyncTask, and completion always calls
	 * showAdImage; that method's file-existence check is what handles a failed download.
	 */
	private void downloadAdImage(String url, String path) {
		if (!TextUtils.isEmpty(url)) {
			PayLog.log("QihooWalletContent", "ad picture Path: ", path);
			final ImageDownloader mImageDownloader = ImageDownloader
					.getInstance(activity);
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {
					return fetchImage((String[]) params);
				}

				@Override
				protected void onPostExecute(Object result) {
					onImageReady((String) result);
				}

				// Returns a message string: either a fixed text for missing arguments or whatever
				// the downloader returns. onImageReady does not inspect it.
				protected String fetchImage(String... paramss) {
					String url = DimenUtil.getStringArg(0, paramss);
					String savePath = DimenUtil.getStringArg(1, paramss);
					if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
						return "Url or savePath is null";
					}
					return mImageDownloader.download(url, savePath);
				}

				protected void onImageReady(String message) {
					PayLog.log("QihooWalletContent", "");
					showAdImage();
				}
			}.execute(new String[] { url, path });
		}
	}

	/**
	 * The charge button logs stats and opens recharge. The ad banner acts only while the ad window
	 * is active and the first ad's trimmed link is non-empty.
	 */
	@Override
	public void onClick(View v) {
		PayLog.log("QihooWalletContent", "click = ", v);
		if (v == chargeButton) {
			 QHStatDo.event("360sdk_wallet_qihoobi_click",null);
		     StatUtils.onEvent(this.activity, "360sdk_wallet_qihoobi_click");

			openRechargeActivity(activity.getResources()
					.getConfiguration().orientation == 2);
		} else if (v == adImageView) {
			if (isAdActive()) {
				QHStatDo.event("360sdk_wallet_qihoobi_click",null);
				StatUtils.onEvent(this.activity, "360sdk_wallet_qihoobi_click");

				// payInfo and the ads array are non-null here, because isAdActive returns true
				// only when both are present with at least one element.
				String s = payInfo.getAds()[0].getLink();
				if ((s == null) || ((s = s.trim()).equals(""))) {
					return;
				}

				openAdLink(s);
			}
		}
	}

	private void openAdLink(String adLink) {
		Intent intent = new Intent();
		WebLauncher.open(activity, intent, adLink, "huodong");
	}

	/**
	 * Half-open window: with start 1000 and end 2000, a server time of 1000 is active and 2000 is
	 * not. A missing or unparseable start or end parses to 0 and yields false.
	 */
	private boolean isPromoActive() {
		boolean active = false;
		if (payInfo != null) {
			long svg_now = serverTime;
			long start_time = parseTime(payInfo.getStartTime());
			long end_time = parseTime(payInfo.getEndTime());
			if ((start_time == 0) || (end_time == 0)) {
				return active;
			}
			active = (start_time <= svg_now) && (svg_now < end_time);
		}
		return active;
	}

	/**
	 * Unlike the promo window, both bounds are strict: with start 1000 and end 2000, a server time
	 * of 1000 is inactive and 1001 is active. Missing ads or missing times yield false.
	 */
	private boolean isAdActive() {
		boolean active = false;
		if (payInfo != null) {
			long start_time = 0;
			long end_time = 0;
			long svg_now = serverTime;
			AdInfo[] tmp = payInfo.getAds();
			if ((tmp != null) && (tmp.length > 0)) {
				start_time = parseTime(tmp[0].getStartTime());
				end_time = parseTime(tmp[0].getEndTime());
				if ((start_time != 0) && (end_time != 0)){
					active = (start_time < svg_now) && (svg_now < end_time);
				}else {
					return false;
				}
			} else {
				return false;
			}

		}
		return active;
	}

	/**
	 * Returns 0 for null input or a ParseException; callers treat 0 as "no time". The exception is
	 * printed and not rethrown.
	 */
	private long parseTime(String time) {
		long t = 0;
		try {
			if (time != null) {
				t = DateParser.parse(time).getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Checks connectivity first and toasts if offline. Otherwise it starts ContainerActivity by
	 * explicit class name, passing the orientation flag, an in-SDK marker, function code 1029 and
	 * the SDK version as a string.
	 */
	protected void openRechargeActivity(boolean port) {
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastUtil.show(
					activity,
					StringResources
							.getString(StringResources.StringKey.network_not_connected)
							+ ","
							+ StringResources
									.getString(StringResources.StringKey.pls_check_net_then_retry));
			return;
		}

		Intent recharge = new Intent();
		recharge.putExtra("screen_orientation", port);
		recharge.putExtra("is_in_sdk_call", true);
		recharge.putExtra("function_code", 1029);
		recharge.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		ComponentName cn = new ComponentName(activity,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		recharge.setComponent(cn);
		this.activity.startActivity(recharge);
	}

	/**
	 * Same launch pattern as openRechargeActivity but with function code 1031, and it also passes
	 * the current user id and access token.
	 */
	protected void openCouponActivity(boolean port) {
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastUtil.show(
					activity,
					StringResources
							.getString(StringResources.StringKey.network_not_connected)
							+ ","
							+ StringResources
									.getString(StringResources.StringKey.pls_check_net_then_retry));
			return;
		}
		Intent coupon = new Intent();
		coupon.putExtra("screen_orientation", port);
		coupon.putExtra("is_in_sdk_call", true);
		coupon.putExtra("function_code", 1031);
		coupon.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		coupon.putExtra("qihoo_user_id", AccountHelper.getQid());
		coupon.putExtra("access_token", AccountHelper.getAccessToken());
		ComponentName cn = new ComponentName(activity,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		coupon.setComponent(cn);
		activity.startActivity(coupon);
	}

	/**
	 * ImageView whose height is forced from its width, independent of the image's own size.
	 */
	public class QihooBiChargeTipImageView extends ImageView {



		public QihooBiChargeTipImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer arithmetic rounds down: a width of 481 gives 78, and a width of 1000 gives
			// 162.
			int height = width * 78 / 481;
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
					height, MeasureSpec.EXACTLY));
		}

	}

	/**
	 * onCleared fires when a new query starts, before any result. onQueried fires once per
	 * delivered result with the stored value. This class never passes anything in the varargs.
	 */
	public static abstract interface QueryListener {
		public abstract void onQueried(String payType, long qibi,
				boolean isSilent, String... paramVarArgs);

		public abstract void onCleared();
	}
}
