/*
 * Shows a compact payment panel for the order held in the shared intent, paying either by a bound
 * bank card ("BANK_QUICKPAY") or from the 360bi balance, with an optional coupon taken off the
 * amount. createContentView builds the views and seeds the coupon from the first coupon.
 * onContentReady and updatePayType then decide the coupon label, which rows are visible,
 * pwdRequired and the button text. A pay click goes through confirmPay, which sends events to
 * payAction, opens password or reset dialogs, or hands off to payByBi. Outcomes come back through
 * onPayResult, which drives the failure, retry and SMS dialogs. Most methods share state through
 * the intent extras ("amount", "qihoo_amount", coupon keys) and the coupon string fields, and
 * cancelling reports resultCode to the hosting activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Html;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.stat.AgreementPrefs;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFloat;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.dialog.PayDialog2;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.pwd.PayPwdVerifier;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;
import com.qihoo.gamecenter.sdk.pay.util.PayHelper;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: PayFloatContent
 * @Description: 浮动Pay
 */
public class PayFloatContent extends PayFloat {
	/**
	 * Compared case-insensitively with "BANK_QUICKPAY" and "360bi" to pick branches, but compared
	 * exactly with bank codes in isCouponEnabled. It must be non-null before coupon checks run.
	 */
	private String payType;
	/**
	 * Supplies card id, tail, phone, bank code and card type for quick pay; buildParams and
	 * updatePayType read it without a null check on that branch, so quick pay needs a card.
	 */
	private BankCardInfo bankCardInfo;
	/**
	 * Set when the password keyboard closes: the typed password only on dismiss reason 6 with
	 * non-empty input, otherwise "". It becomes the third element of the "do_pay_confirm"
	 * parameters.
	 */
	private String pwdInput;
	/**
	 * Set by onContentReady and updatePayType; refresh passes it to setInputEnabled, so it decides
	 * whether input is enabled after a refresh.
	 */
	private boolean pwdRequired;

	/**
	 * Created once by showSmsVerify and reused across dialogs; its entered code is the second
	 * "do_pay_confirm" parameter (null while it has not been created).
	 */
	private PaySMSVerifyBox smsVerifyBox;
	/**
	 * Supplied from outside; it is the first confirm parameter and is also what the SMS box
	 * receives as its order id.
	 */
	private String verifyCode;

	private PPKeyboard keyboard;
	/**
	 * Replaced on every showPwdKeyboard call, so only the latest caller gets the 65301 event from
	 * the shared keyboard.
	 */
	private LimitSetListener pwdListener;

	private PayFloatFixAmount amountView;
	private LinearLayout payInfoLayout;
	private ChangePayTypeView payTypeView;
	private ArrayList boundCards;

	private PayImgTextView bankInfoText;
	private TextView maskedText;
	private TextView biLabel;
	/**
	 * When true the change link is hidden, a 360bi shortfall goes to payByBi instead of event
	 * 65286, and the quit dialog refuses other payment methods.
	 */
	private boolean onlyQcoin;

	/**
	 * Only the first element is used, to seed couponId, couponAmount and couponLimit in
	 * createContentView.
	 */
	private ArrayList coupons;
	private String couponId;
	/**
	 * Coupon value and minimum order amount as decimal strings in the same unit as "amount"; null
	 * or empty counts as 0 wherever they are parsed.
	 */
	private String couponAmount;
	private String couponLimit;
	private TextView couponText;

	private LinearLayout amountRow;
	private View.OnClickListener changeClickListener;
	/**
	 * Starts at -1. It becomes 4009911 on login expiry and -1 on explicit cancels, and onCancelPay
	 * reports whatever it holds.
	 */
	private int resultCode;

	public final void setVerifyCode(String code) {
		this.verifyCode = code;
	}

	/**
	 * Reloads the pay-type list on every call and stops at the first entry whose bank code equals
	 * payType exactly. It returns true only if that entry's coupon switch is 1, and false when no
	 * entry matches.
	 */
	protected final boolean isCouponEnabled() {
		List<PayType> payTypes = PayTypeLoader.load(activity, intent);
		for (PayType payType : payTypes) {
			if (this.payType.equals(payType.getBankCode())) {
				return payType.getCouponSwitch() == 1;
			}
		}

		return false;
	}

	/**
	 * Changes only the fields, not the intent; onContentReady passes "" to clear them, and the
	 * parsers treat "" as 0.
	 */
	public final void setCoupon(String id, String amount, String limit) {
		this.couponId = id;
		this.couponAmount = amount;
		this.couponLimit = limit;
	}

	/**
	 * For quick pay, builds the positional array the caller sends: four slots for
	 * "do_pay_confirm", otherwise 17 slots with card data at 0, 1, 4, 9 and 10, the amount at 5
	 * and the coupon at 13 and 14. Other pay types get null back and have amount, token, balance
	 * and coupon written into the intent instead.
	 */
	protected final String[] buildParams(String payAction, String orderId) {
		PayLog.log("@PayFloater", "getParams=>PayAction:", payAction);
		PayLog.log("@PayFloater", "getParams=>payToken:", orderId);

		String[] tempParams = null;

		// Empty or null limit means 0. Otherwise Long.parseLong is used, which throws
		// NumberFormatException on a non-numeric limit.
		Long cLimit = TextUtils.isEmpty(this.couponLimit) ? Long.valueOf(0L) : Long.parseLong(this.couponLimit);

		if ("BANK_QUICKPAY".equalsIgnoreCase(this.payType)) {
			if ("do_pay_confirm".equalsIgnoreCase(payAction)) {
				tempParams = new String[] { this.verifyCode, this.smsVerifyBox == null ? null : this.smsVerifyBox.getVerifyCode(), this.pwdInput, null };
			} else {
				tempParams = new String[] { this.bankCardInfo.getCardId(), this.bankCardInfo.getCardTail(), null, null, this.bankCardInfo.getPhone(), String.valueOf(getAmount()), null, null, null, this.bankCardInfo.getBankCode(), this.bankCardInfo.getCardType(), null, null, null, null, null, null };

				// The coupon is attached only when the amount reaches the limit. With limit
				// "1000", an amount of 1500 attaches it if the switch is on, while 900 leaves
				// slots 13 and 14 null.
				if ((getAmount() >= cLimit.longValue()) && (isCouponEnabled())) {
					tempParams[13] = this.couponId;
					tempParams[14] = this.couponAmount;
				}
			}

		} else {
			this.intent.putExtra("pay_amount", String.valueOf(getAmount()));
			this.intent.putExtra("pay_token", orderId);
			this.intent.putExtra("qihoo_amount", String.valueOf(getQihooAmount()));
			// Uses the same coupon rule as the quick-pay branch, but here the coupon is written
			// into the intent. Existing coupon extras are removed when the rule fails.
			if ((getAmount() >= cLimit.longValue()) && (isCouponEnabled())) {
				this.intent.putExtra("coupon_id", this.couponId);
				this.intent.putExtra("coupon_amount", this.couponAmount);
			} else {
				this.intent.removeExtra("coupon_id");
				this.intent.removeExtra("coupon_amount");
			}

		}

		// Reached on every branch and action, so the amount is saved each time parameters are
		// built.
		AgreementPrefs.savePayAmount(this.activity.getApplicationContext(), Long.valueOf(getAmount()));

		return tempParams;
	}

	/**
	 * Read fresh from the "amount" extra on every call, so later changes to that extra are seen at
	 * once. Amounts are in hundredths of a yuan, as the coupon label's division by 100 shows.
	 */
	protected long getAmount() {
		long amount = DimenUtil.parseLong(this.intent.getStringExtra("amount"));
		DebugLog.debug("dbg", "get amount:" + amount);
		return amount;
	}

	/**
	 * The 360bi balance from the "qihoo_amount" extra, in the same unit as getAmount.
	 */
	private long getQihooAmount() {
		String qihooAmountString = this.intent.getStringExtra("qihoo_amount");
		long qihooAmount = DimenUtil.parseLong(qihooAmountString);
		return qihooAmount;
	}

	/**
	 * Must run before onContentReady, refresh or updatePayType, because it creates couponText,
	 * payInfoLayout, bankInfoText, maskedText, biLabel and payTypeView, which those methods use
	 * without null checks. The coupon link starts hidden, and its final text and visibility are
	 * set later.
	 */
	@Override
	protected View createContentView(int orientation) {
		LinearLayout root = new LinearLayout(this.activity);
		root.setOrientation(1);

		int padding = DimenUtil.dip2px(this.activity, 12.0F);
		newLayoutParams(-1, -2);
		// COUPON
		if ((this.coupons != null) && (this.coupons.size() > 0)) {
			this.couponId = ((CouponInfo) this.coupons.get(0)).getId();
			this.couponAmount = ((CouponInfo) this.coupons.get(0)).getAmount();
			this.couponLimit = ((CouponInfo) this.coupons.get(0)).getLimit();
		}

		this.amountRow = new LinearLayout(this.activity);
		this.amountRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		this.amountRow.setOrientation(0);
		this.amountRow.setGravity(81);
		LinearLayout.LayoutParams amountParams = newLayoutParams(-2, -2);
		this.amountView = new PayFloatFixAmount(this.activity);
		this.amountView.setLayoutParams(amountParams);
		this.amountView.setStyle(orientation);
		this.amountView.setCouponAmount(this.couponAmount, this.couponLimit);
		// The second argument is true only for a non-recharge order whose order_source is not "1",
		// the same case in which onContentReady keeps coupons.
		this.amountView.setAmount(getAmount(), (!this.intent.getBooleanExtra("isRecharge", false)) && (!"1".equals(this.intent.getStringExtra("order_source"))));
		// Forwards amount-view events unchanged to payAction; when payAction is null they are
		// dropped.
		this.amountView.setEventListener(new LimitSetListener() {
			@Override
			public void onEvent(int what, View target, Object[] arg) {
				if (PayFloatContent.this.payAction != null)
					PayFloatContent.this.payAction.onEvent(what, target, arg);
			}
		});
		this.amountRow.addView(this.amountView);

		LinearLayout.LayoutParams couponParams = newLayoutParams(-2, -2);
		couponParams.leftMargin = padding;
		this.couponText = new TextView(this.activity);
		// This text is replaced in onContentReady before the link is made visible.
		this.couponText.setText("代金券抵2元 >>");
		this.couponText.setLayoutParams(couponParams);
		this.couponText.setPadding(0, 0, 0, DimenUtil.dip2px(this.activity, 2.0F));
		this.couponText.setTextColor(-11842745);
		this.couponText.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 14.0F));
		new ColorStateList(new int[][] { { android.R.attr.state_pressed, android.R.attr.state_enabled }, { -android.R.attr.state_pressed, android.R.attr.state_enabled }, { -android.R.attr.state_enabled } }, new int[] { -3385856, -39424, -39424 });

		// Copies the current coupon and the pay amount into the intent so the coupon selector
		// opened with that intent starts from them.
		this.couponText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_change_coupon_click", null);
				PayFloatContent.this.intent.putExtra("coupon_id", PayFloatContent.this.couponId);
				PayFloatContent.this.intent.putExtra("coupon_amount", PayFloatContent.this.couponAmount);
				PayFloatContent.this.intent.putExtra("coupon_limit", PayFloatContent.this.couponLimit);

				PayLog.log("PayFloatContent", "getAmount:" + PayFloatContent.this.getAmount());

				PayFloatContent.this.intent.putExtra("pay_amount", String.valueOf(PayFloatContent.this.getAmount()));

				AppUtil.openCouponSelector(PayFloatContent.this.activity, PayFloatContent.this.intent);
			}
		});
		this.couponText.setVisibility(8);
		this.amountRow.addView(this.couponText);
		root.addView(this.amountRow);

		// 支付信息
		LinearLayout.LayoutParams linetwoParams = newLayoutParams(-1, -2);
		linetwoParams.topMargin = padding;
		this.payInfoLayout = new LinearLayout(this.activity);
		this.payInfoLayout.setLayoutParams(linetwoParams);
		this.payInfoLayout.setOrientation(65282);
		this.payInfoLayout.setGravity(17);

		LinearLayout.LayoutParams bankInfoTextParams = new LinearLayout.LayoutParams(-2, -2);

		this.bankInfoText = new PayImgTextView(this.activity);
		this.bankInfoText.setLayoutParams(bankInfoTextParams);
		this.bankInfoText.setStyle(orientation);
		this.bankInfoText.setTextColor(-16777216);
		this.bankInfoText.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 14.7F));
		this.bankInfoText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		this.bankInfoText.setSingleLine();
		LinearLayout.LayoutParams maskedTextParams = new LinearLayout.LayoutParams(-2, -2);

		this.maskedText = new TextView(this.activity);
		this.maskedText.setLayoutParams(maskedTextParams);
		this.maskedText.setSingleLine();
		this.maskedText.setGravity(16);
		this.maskedText.setTextColor(-10066330);
		this.maskedText.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 14.7F));

		// With no card both texts stay empty; the quick-pay branch of updatePayType fills them
		// again later.
		if (this.bankCardInfo != null) {
			this.bankInfoText.setText("使用" + this.bankCardInfo.getBankName() + this.bankCardInfo.getCardTypeName());
			this.maskedText.setText(Html.fromHtml("(尾号" + this.bankCardInfo.getCardTail()) + ")");
		}

		this.biLabel = new TextView(this.activity);
		this.biLabel.setLayoutParams(maskedTextParams);
		this.biLabel.setGravity(16);
		this.biLabel.setTextColor(-16777216);
		this.biLabel.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 16.0F));
		this.biLabel.setText("使用360币余额支付");
		LinearLayout.LayoutParams changeTextParams = new LinearLayout.LayoutParams(-2, -2);
		TextView changeText = new TextView(this.activity);
		changeText.setLayoutParams(changeTextParams);
		changeText.setPadding(DimenUtil.dip2px(this.activity, 8.0F), 0, 0, 0);

		changeText.setText("更换 >");
		changeText.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 14.7F));
		changeText.setTextColor(-12947751);
		changeText.setOnClickListener(this.changeClickListener);

		this.payTypeView = new ChangePayTypeView(this.activity, this.intent, ChangePayTypeView.STYLE_DEFAULT);
		this.payTypeView.setStyle(1);
		this.payTypeView.setBoundCardList(this.boundCards, null);
		// The payable part after the coupon. For example, amount 1000 with coupon "200" gives 800
		// next to the balance. A non-numeric coupon amount makes Long.parseLong throw here.
		Long clong = TextUtils.isEmpty(this.couponAmount) ? Long.valueOf(0L) : Long.parseLong(this.couponAmount);
		long payAmount = getAmount() - clong.longValue();
		this.payTypeView.setQihooBalance(getQihooAmount(), payAmount);

		this.payInfoLayout.addView(this.bankInfoText);
		this.payInfoLayout.addView(this.maskedText);
		this.payInfoLayout.addView(this.biLabel);
		this.payInfoLayout.addView(changeText);

		// A 360bi-only order hides the change link, so the user cannot switch the pay type.
		if (this.onlyQcoin)
			changeText.setVisibility(8);
		else {
			changeText.setVisibility(0);
		}

		root.addView(this.payInfoLayout);
		// 版本号
		LinearLayout.LayoutParams linethreeParams = newLayoutParams(-1, -2);
		TextView text = new TextView(this.activity);
		text.setText("版本：2.1.4");
		text.setLayoutParams(linethreeParams);
		text.setGravity(85);
		text.setTextColor(-1446932);
		text.setTextSize(1, DimenUtil.scaleTextSize(this.activity, 13.3F));

		return root;
	}

	/**
	 * Checks the network before every pay attempt; when offline it only shows a toast and
	 * confirmPay is not reached.
	 */
	@Override
	protected View.OnClickListener createPayListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(PayFloatContent.this.activity)) {
					ToastUtil.show(PayFloatContent.this.activity, "网络环境不通");
					return;
				}

				PayFloatContent.this.confirmPay();
			}
		};
	}

	/**
	 * First works out the coupon that counts, cAmount, which is nonzero only when the coupon
	 * amount is set, the amount reaches the limit, the order is not a recharge and the coupon
	 * switch is on. A coupon covering the whole amount places the order at once; otherwise the pay
	 * type picks a password dialog, a direct order, a recharge, or event 65286.
	 */
	public void confirmPay() {
		Long cLimit = TextUtils.isEmpty(this.couponLimit) ? Long.valueOf(0L) : DimenUtil.parseLong(this.couponLimit);
		long cAmount = 0L;
		if ((!TextUtils.isEmpty(this.couponAmount)) && (getAmount() >= cLimit.longValue()) && (!this.intent.getBooleanExtra("isRecharge", false)) && (isCouponEnabled())) {
			// Long.valueOf throws NumberFormatException if couponAmount is not numeric.
			cAmount = Long.valueOf(this.couponAmount).longValue();
		}

		// For example, amount 500 with coupon 500 gives 500 ≥ 500, so the order goes out with no
		// password, whatever the pay type.
		if (cAmount >= getAmount()) {
			this.payAction.onEvent(65291, null, "do_pay_order", this.payType);
			return;
		}
		if ("BANK_QUICKPAY".equalsIgnoreCase(this.payType)) {
			// Quick pay places the order here when passwords are unavailable or the pay-password
			// switch is 0; otherwise once the pay password is verified.
			if ((!PayConfig.isPwdAvailable()) || (PrefsUtil.getInt(this.activity, "pay_pwd_switch") == 0))
				this.payAction.onEvent(65291, null, "do_pay_order", this.payType);
			else
				askPayPwd();
		} else if ("360bi".equalsIgnoreCase(this.payType)) {
			// For example, amount 1000, coupon 200 and balance 700 give 900 < 1000. A 360bi-only
			// order then goes to payByBi, and any other order sends event 65286 on the next test.
			if ((this.onlyQcoin) && (getQihooAmount() + cAmount < getAmount())) {
				payByBi();
			} else if (cAmount + getQihooAmount() < getAmount())
				this.payAction.onEvent(65286, null, "do_pay_order", this.payType);
			else if ((PayConfig.isPwdAvailable()) && (PrefsUtil.getInt(this.activity, "pay_pwd_switch") == 0) && (PrefsUtil.getInt(this.activity, "qcoin_pwd_switch") == 1)) {
				this.payAction.onEvent(65291, null, "do_pay_order", this.payType);
			} else if ((PayConfig.isPwdAvailable()) && (PrefsUtil.getInt(this.activity, "pay_pwd_switch") == 0)) {
				// Passwords available with the pay-password switch 0 and the 360bi switch not 1
				// open PayDialog2. When it reports back, input is re-enabled if the pay-password
				// switch is now 1, otherwise the payment is cancelled with -1 and the activity
				// finishes.
				PayDialog2 d = new PayDialog2(this.activity);
				d.setListener(new LimitSetListener() {
					@Override
					public void onEvent(int what, View target, Object[] arg) {
						if (PayConfig.getPayPwdSwitch() == 1) {
							PayFloatContent.this.setInputEnabled(true);
							PayFloatContent.this.setPayViewVisible(true);
						} else {
							PayFloatContent.this.resultCode = -1;
							PayFloatContent.this.onCancelPay();
							PayFloatContent.this.activity.finish();
						}
					}
				});
				d.show(false);
				return;
			} else if ((!PayConfig.isPwdAvailable()) && (PrefsUtil.getInt(this.activity, "qcoin_pwd_switch") == 0)) {
				ToastUtil.show(this.activity, "暂时不能用360币支付");
			} else if (!((PayConfig.isPwdAvailable()) || (PrefsUtil.getInt(this.activity, "qcoin_pwd_switch") != 1)))
				this.payAction.onEvent(65291, null, "do_pay_order", this.payType);
		}
	}

	/** Asks the mobile pay password as the cashier does; a verified one goes on with the order. */
	private void askPayPwd() {
		final PwdPayDialog dialog = new PwdPayDialog(this.activity, 1);
		dialog.setAmount((int) getAmount());
		dialog.setCallback(new PwdPayDialog.PwdPayListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onForgetPassword() {
				new PayDialog2(PayFloatContent.this.activity).show(true);
			}

			// The password goes into the intent as "pay_pwd" for the verifier. On success the
			// returned message is stored as "pwd_token" and onPayResult(0) places the order. Any
			// other status becomes -1, so onPayResult shows that message in a toast and shows the
			// panel again.
			@Override
			public void onSubmit(String pwd) {
				dialog.dismiss();
				PayFloatContent.this.intent.putExtra("pay_pwd", pwd);
				new PayPwdVerifier(PayFloatContent.this.activity).verify(PayFloatContent.this.intent, new PayDelegate.PayListener() {
					@Override
					public void onPayStatus(PayDelegate.PayStatus status, String id, String msg) {
						boolean verified = status == PayDelegate.PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS;
						if (verified)
							PayFloatContent.this.intent.putExtra("pwd_token", msg);
						PayFloatContent.this.onPayResult(verified ? 0 : -1, msg);
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * Writes the amount and coupon into the intent, builds the temporary order from it, then
	 * starts the activity again with the same intent marked as an in-SDK call with function code
	 * 1029 and finishes this one.
	 */
	public void payByBi() {
		PayLog.log("PayFloatContent", "360bi支付金额:" + getAmount());
		this.intent.putExtra("amount", String.valueOf(getAmount()));
		this.intent.putExtra("coupon_id", this.couponId);
		this.intent.putExtra("coupon_amount", this.couponAmount);
		new PayOrderTemporary.PayOrderBuilder(this.intent).build();

		PayLog.log("PayFloatContent", "PayOrderTemporary.commit.apporder_id:" + this.intent.getStringExtra("app_order_id"));

		this.intent.putExtra("is_in_sdk_call", true);
		this.intent.putExtra("function_code", 1029);
		this.activity.startActivity(this.intent);
		this.activity.finish();
	}

	/**
	 * Three outcomes: recharge orders and order_source "1" clear the coupon; missing or disabled
	 * coupons and special amounts hide the link; otherwise the link shows the usable coupon.
	 * Clearing the fields also keeps confirmPay and buildParams from applying a coupon later.
	 */
	@Override
	protected void onContentReady() {
		if ((this.intent.getBooleanExtra("isRecharge", false)) || ("1".equals(this.intent.getStringExtra("order_source")))) {
			setCoupon("", "", "");
			this.couponText.setVisibility(8);
			updatePayType(Long.valueOf(0L));
			return;
		}

		long amount = getAmount();
		// The coupon UI is hidden if there are no coupons, the switch is off, or the amount is
		// has no fixed amount (PayHelper.isSpecialAmount).
		if ((this.coupons == null) || (this.coupons.size() <= 0) || (!isCouponEnabled()) || (PayHelper.isSpecialAmount(amount))) {
			this.couponText.setVisibility(8);
			updatePayType(Long.valueOf(0L));
			this.payTypeView.setQihooBalance(getQihooAmount(), amount);
			return;
		}

		Long couponA = TextUtils.isEmpty(this.couponAmount) ? Long.valueOf(0L) : DimenUtil.parseLong(this.couponAmount);

		Long couponL = TextUtils.isEmpty(this.couponLimit) ? Long.valueOf(0L) : DimenUtil.parseLong(this.couponLimit);

		this.couponText.setVisibility(0);

		// A zero coupon, or a limit above the amount, shows a generic coupon link and leaves the
		// full amount payable. For example, limit 2000 with amount 1500 lands here.
		if ((couponA.longValue() == 0L) || (couponL.longValue() > amount)) {
			this.couponText.setText("我的代金券 >>");
			updatePayType(Long.valueOf(0L));
			this.payTypeView.setQihooBalance(getQihooAmount(), amount);
		} else {
			this.couponText.setVisibility(0);
			// A coupon that covers the whole amount hides the pay-type row and drops the password.
			// The displayed discount is the amount in yuan. For example, an amount of 1050 shows
			// 10.5.
			if (couponA.longValue() >= getAmount()) {
				this.couponText.setText("代金券抵" + getAmount() / 100L + "元 >>");
				this.couponText.setText(Html.fromHtml(String.format("代金券抵<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>", new Object[] { PayChannelLayer.toYuan(getAmount()), "元 >>" })));

				this.payInfoLayout.setVisibility(8);
				this.pwdRequired = false;
				setBtnTip("立即支付");
			} else {
				updatePayType(couponA);
				// The discount is shown in yuan. For example, a coupon of 250 shows 2.5.
				this.couponText.setText(Html.fromHtml(String.format("代金券抵<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>", new Object[] { PayChannelLayer.toYuan(couponA.longValue()), "元 >>" })));

				// The balance view gets the reduced amount. For example, 1000 minus coupon 250
				// passes 750.
				long payAmount = amount - couponA.longValue();
				this.payTypeView.setQihooBalance(getQihooAmount(), payAmount);
			}
		}
	}

	/**
	 * Sets row visibility, pwdRequired and the button text for the current pay type, always making
	 * payInfoLayout visible first. couponA is the coupon counted toward the 360bi balance check.
	 */
	private void updatePayType(Long couponA) {
		this.payInfoLayout.setVisibility(0);

		if ("BANK_QUICKPAY".equalsIgnoreCase(this.payType)) {
			QHStatDo.event("360sdk_bindcard_pay_dialog_show", null);
			StatUtils.onEvent(this.activity, "360sdk_pay_float_bankcard_show");

			this.bankInfoText.setVisibility(0);
			this.maskedText.setVisibility(0);
			this.biLabel.setVisibility(8);

			// Reads bankCardInfo without a null check, so quick pay must have a card by now.
			this.bankInfoText.setText("使用" + this.bankCardInfo.getBankName() + this.bankCardInfo.getCardTypeName());
			this.maskedText.setText(Html.fromHtml("(尾号" + this.bankCardInfo.getCardTail()) + ")");
			this.biLabel.setVisibility(8);

			this.payTypeView.setQihooBiChecked(false);

			// This branch can only set pwdRequired to true; otherwise the flag keeps its earlier
			// value.
			if ((PayConfig.isPwdAvailable()) && (PrefsUtil.getInt(this.activity, "pay_pwd_switch") == 1)) {
				this.pwdRequired = true;
			}
			setBtnTip("立即支付");

		} else if ("360bi".equalsIgnoreCase(this.payType)) {
			QHStatDo.event("360sdk_qihoo_bi_pay_dialog_show", null);
			StatUtils.onEvent(this.activity, "360sdk_pay_float_360bi_show");

			this.bankInfoText.setVisibility(8);
			this.maskedText.setVisibility(8);
			this.biLabel.setVisibility(0);

			this.payTypeView.setQihooBiChecked(true);
			long qihooAmount = getQihooAmount();
			// For example, coupon 200 plus balance 800 covers an amount of 1000. With passwords
			// on, the button text is cleared and a password is required; otherwise the button text
			// is "下一步" and no password is required.
			if (couponA.longValue() + qihooAmount >= getAmount()) {
				if ((PayConfig.isPwdAvailable()) && (PrefsUtil.getInt(this.activity, "pay_pwd_switch") == 1)) {
					this.pwdRequired = true;
					setBtnTip("");
				} else {
					this.pwdRequired = false;
					if ((!PayConfig.isPwdAvailable()) || (PrefsUtil.getInt(this.activity, "pay_pwd_switch") != 0) || (PrefsUtil.getInt(this.activity, "qcoin_pwd_switch") != 0)) {
						setBtnTip("下一步");
						QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
					} else {
						setBtnTip("下一步");
						QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
					}
				}
			} else if (this.onlyQcoin) {
				this.pwdRequired = false;
				setBtnTip("去充值");
			} else {
				this.pwdRequired = false;
				setBtnTip("立即支付");
			}
		}
	}

	/**
	 * Sends the confirm event with the SMS box as target; when payAction is null it does nothing.
	 */
	public void submitPayConfirm() {
		if (this.payAction != null)
			this.payAction.onEvent(65291, this.smsVerifyBox, "do_pay_confirm", this.payType);
	}

	/**
	 * The dialog cannot be cancelled or dismissed by touching outside, so its one button is the
	 * only way out. That button reports resultCode through onCancelPay and finishes the activity.
	 */
	private final void showPayFailed(CharSequence message) {
		final PayDialog dialog = new PayDialog(this.activity);
		dialog.initialize2(this.requestCode);
		dialog.setTitle("支付失败");
		dialog.setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PayFloatContent.this.onCancelPay();
				PayFloatContent.this.activity.finish();
			}
		}, -1073741670, -1073741668);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBackgroundResource(-1073741706);

		dialog.setContentViewSized(dialog.createTextContent(message, 17), DimenUtil.dip2px(this.activity, 300.0F), -2);

		dialog.show();
	}

	/**
	 * When the user may continue but no continuation is given, event 65285 is sent at once. The
	 * quit button sends the same event. The right button either resumes through continuePay or
	 * asks for another pay method, and 360bi-only orders get a toast instead. Going back resumes
	 * or shows the panel again.
	 */
	public void showQuitDialog(final boolean canContinue, final Runnable continuePay) {
		if ((canContinue) && (continuePay == null) && (this.payAction != null)) {
			this.payAction.onEvent(65285, null);
		}
		setPayViewVisible(false);

		final PayDialog dialog = new PayDialog(this.activity);
		dialog.initialize2(this.requestCode);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDefaultSize(false);
		dialog.setBackgroundResource(-1073741706);

		LinearLayout root = new LinearLayout(this.activity);
		root.setOrientation(1);
		root.setPadding(0, 2, 0, 0);
		int p10 = DimenUtil.dip2px(this.activity, 10.0F);
		// One and a half times the 10dp padding; for example 30px becomes 45px.
		int p15 = p10 * 3 / 2;

		LinearLayout titleView = new LinearLayout(this.activity);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		titleView.setPadding(p15, p10, p15, p10);
		titleView.setBackgroundColor(-394759);
		ImageView logo = new ImageView(this.activity);
		logo.setImageDrawable(PayResourceManager.getInstance(this.activity).getDrawable(1073741955));
		logo.setLayoutParams(new LinearLayout.LayoutParams(DimenUtil.dip2px(this.activity, 119.0F), DimenUtil.dip2px(this.activity, 20.0F)));
		titleView.addView(logo);
		View line = new View(this.activity);
		line.setBackgroundColor(-1447447);

		root.addView(dialog.createTextContent("支付尚未完成，是否结束支付？", 17));

		dialog.setContentViewSized(root, DimenUtil.dip2px(this.activity, 300.0F), -2);

		dialog.setLeftButton("确认退出", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QHStatDo.event("360sdk_pay_floater_quit_dialog_quit_click", null);
				if (PayFloatContent.this.payAction != null)
					PayFloatContent.this.payAction.onEvent(65285, null);
			}
		}, new int[] { -1073741738, -1073741737 });
		if (canContinue) {
			dialog.setRightButton("继续支付", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (continuePay != null)
						continuePay.run();
				}
			}, -1073741736, -1073741735);
		} else {
			dialog.setRightButton("其它支付方式", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (PayFloatContent.this.onlyQcoin) {
						ToastUtil.show(PayFloatContent.this.activity, "当前您只能使用360币支付");
						PayFloatContent.this.setPayViewVisible(true);
					} else {
						QHStatDo.event("360sdk_pay_floater_quit_dialog_otherpay_click", null);
						if (PayFloatContent.this.payAction != null)
							PayFloatContent.this.payAction.onEvent(65286, null);
					}
				}
			}, -1073741736, -1073741735);
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog1) {
				QHStatDo.event("360sdk_pay_floater_quit_dialog_back_click", null);
				if (canContinue) {
					if (continuePay != null)
						continuePay.run();
				} else
					PayFloatContent.this.setPayViewVisible(true);
			}
		});
		QHStatDo.event("360sdk_pay_floater_quit_dialog_show", null);
		dialog.show();
	}

	/**
	 * Maps result codes: 0 places the order, 1008 ends with a login-expired failure and code
	 * 4009911, 2545 offers a retry that shows the panel again, 2544 locks with a cancel-only
	 * dialog, and 1004 or any other code shows a toast and the panel again.
	 */
	public void onPayResult(int payCode, String result) {
		if (payCode == 0) {
			this.payAction.onEvent(65291, null, "do_pay_order", this.payType);
			QHStatDo.event("360sdk_pay_floater_go_pay_click", null);
		} else if (payCode == 1008) {
			this.resultCode = 4009911;
			showPayFailed("登录已失效，请重新登录");
		} else if (payCode == 2545) {
			setPayViewVisible(false);
			showRetryDialog(result, new Runnable() {
				@Override
				public void run() {
					PayFloatContent.this.setPayViewVisible(true);
				}
			}, false);
		} else if (payCode == 2544) {
			setPayViewVisible(false);
			showRetryDialog(result, null, true);
			QHStatDo.event("360sdk_pwd_lock_pay_fail", AgreementPrefs.buildReasonParams("手机支付密码被锁定"));
		} else if (payCode == 1004) {
			ToastUtil.show(this.activity, "密码不能为重复数字或者连续数字");
			setPayViewVisible(true);
		} else {
			ToastUtil.show(this.activity, TextUtils.isEmpty(result) ? "未知错误" : result);

			setPayViewVisible(true);
		}
	}

	/**
	 * The left button is "取消" when the password is locked and "重试" otherwise. It cancels with -1
	 * and finishes when locked or when no retry runnable is given, and otherwise runs payAgain.
	 * The right button starts the password-reset dialog, which shows the panel again when it
	 * reports back.
	 */
	private void showRetryDialog(String message, final Runnable payAgain, final boolean pwdLocked) {
		if (DimenUtil.shouldReportStat(this.activity)) {
			QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
		}

		String btnName = (pwdLocked) ? "取消" : "重试";

		final PayDialog dialog = new PayDialog(this.activity);
		dialog.initialize2(this.requestCode);
		dialog.setLeftButton(btnName, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ((pwdLocked) || (payAgain == null)) {
					PayFloatContent.this.resultCode = -1;
					PayFloatContent.this.onCancelPay();
					PayFloatContent.this.activity.finish();
				} else {
					payAgain.run();
				}
			}
		}, new int[] { -1073741738, -1073741737 });
		dialog.setRightButton("忘记密码", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtil.isNetworkAvailable(PayFloatContent.this.activity)) {
					ToastUtil.show(PayFloatContent.this.activity, "网络环境不通");
					// Offline, the dialog is told not to dismiss on this click, so the user stays
					// on it and sees the toast.
					dialog.setDismissOnClick(false);
				} else {
					if (DimenUtil.shouldReportStat(PayFloatContent.this.activity)) {
						QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click", null);
					}

					PayDialog2 d = new PayDialog2(PayFloatContent.this.activity);
					d.setListener(new LimitSetListener() {
						@Override
						public void onEvent(int what, View target, Object[] arg) {
							PayFloatContent.this.setPayViewVisible(true);
						}
					});
					d.show(true);
				}
			}
		}, -1073741736, -1073741735);

		dialog.setContentViewSized(dialog.createTextContent(message, 17), DimenUtil.dip2px(this.activity, 300.0F), -2);

		dialog.setBackgroundResource(-1073741706);
		dialog.setDefaultSize(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Builds or reuses the SMS box and puts it in a new non-cancelable dialog. Box event 65287
	 * copies its tip text to the dialog, and 65291 dismisses the dialog and sends the confirm
	 * event. requestFirst sends an SMS at once; otherwise the send control is disabled.
	 */
	private void showSmsVerify(final String message, boolean requestFirst, final boolean reverify) {
		final PayDialog dialog = new PayDialog(this.activity);
		if (this.smsVerifyBox == null) {
			this.smsVerifyBox = new PaySMSVerifyBox(this.activity);
			this.smsVerifyBox.setScreenMode(65281);
			this.smsVerifyBox.setGravity(17);
			this.smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
				@Override
				public String getOrderId() {
					return PayFloatContent.this.verifyCode;
				}

				@Override
				public String getAmount() {
					return String.valueOf(PayFloatContent.this.getAmount());
				}

				@Override
				public String getCardNo() {
					return null;
				}

				@Override
				public String getPhone() {
					return PayFloatContent.this.bankCardInfo == null ? null : PayFloatContent.this.bankCardInfo.getPhone();
				}
			});
		} else {
			// A reused box may still be attached to the previous dialog; Android throws
			// IllegalStateException when adding a view that already has a parent, so it is
			// detached first.
			ViewParent p = this.smsVerifyBox.getParent();
			if ((p instanceof ViewGroup)) {
				((ViewGroup) p).removeView(this.smsVerifyBox);
			}
			this.smsVerifyBox.setVerify("");
		}

		this.smsVerifyBox.setPayType("BANK_QUICKPAY");
		this.smsVerifyBox.setParams(this.intent);
		this.smsVerifyBox.prepare();
		this.smsVerifyBox.setVerifyTips(message);
		this.smsVerifyBox.setCallback(new LimitSetListener() {
			@Override
			public void onEvent(int what, View target, Object[] arg) {
				switch (what) {
				case 65287:
					if (dialog.isShowing())
						dialog.setTipText(PayFloatContent.this.smsVerifyBox.getTipText());
					break;
				case 65291:
					dialog.dismiss();
					if (PayFloatContent.this.payAction != null)
						PayFloatContent.this.payAction.onEvent(65291, PayFloatContent.this.smsVerifyBox, "do_pay_confirm", PayFloatContent.this.payType);
				}
			}
		});
		if (requestFirst) {
			this.smsVerifyBox.requestSms(this.activity);
		} else {
			this.smsVerifyBox.setSendEnabled(false);
		}
		dialog.initialize2(this.requestCode);
		dialog.setHeaderTitle("输入校验码", true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBackgroundResource(-1073741706);

		dialog.setContentViewSized(this.smsVerifyBox, DimenUtil.dip2px(this.activity, 290.0F), -2);

		dialog.setRightButton("立即支付", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtil.isNetworkAvailable(PayFloatContent.this.activity)) {
					ToastUtil.show(PayFloatContent.this.activity, "网络环境不通");
					dialog.setDismissOnClick(false);
				} else if (PayFloatContent.this.payAction != null) {
					PayFloatContent.this.payAction.onEvent(65291, null, "do_pay_confirm", PayFloatContent.this.payType);
				}
			}
		}, -1073741670, -1073741668, -1073741669);

		// Clears the entered code on every dismissal, so a reopened dialog starts empty.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog1) {
				if (PayFloatContent.this.smsVerifyBox != null)
					PayFloatContent.this.smsVerifyBox.setVerify("");
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog1) {
				PayFloatContent.this.showQuitDialog(true, new Runnable() {
					@Override
					public void run() {
						// Reopens with requestFirst false, so resuming after the quit dialog does
						// not send another SMS.
						PayFloatContent.this.showSmsVerify(message, false, reverify);
					}
				});
			}
		});
		dialog.setTipText(this.smsVerifyBox.getTipText());
		dialog.show();
	}

	/**
	 * handleResult runs before the amount view is updated, so the view gets the coupon fields and
	 * amount as they stand after it.
	 */
	public void refreshAmountView() {
		String amount = this.couponAmount;
		if ((!TextUtils.isEmpty(this.couponAmount)) && (!TextUtils.isEmpty(this.couponLimit)) && (getAmount() - Long.parseLong(this.couponLimit) > 0L)) {
			amount = this.couponAmount;
		}

		handleResult(this.activity, this.intent);
		this.amountView.setCouponAmount(this.couponAmount, this.couponLimit);
		this.amountView.setAmount(getAmount(), (!this.intent.getBooleanExtra("isRecharge", false)) && (!"1".equals(this.intent.getStringExtra("order_source"))));
	}

	/**
	 * Re-runs the coupon and pay-type decisions, then enables input only if they set pwdRequired.
	 */
	public void refresh() {
		onContentReady();
		setInputEnabled(this.pwdRequired);
	}

	public long getPayAmount() {
		return getAmount();
	}

	/**
	 * One keyboard is kept; a later call dismisses it before showing it again. On dismissal it
	 * stores the password (kept only for reason 6 with non-empty input) and sends event 65301 with
	 * a flag that is false only for tip type 1.
	 */
	public void showPwdKeyboard(final LimitSetListener eventListener) {
		this.pwdListener = eventListener;
		if (this.keyboard == null) {
			this.keyboard = new PPKeyboard(this.activity);
			this.keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
				@Override
				public void onShow() {
				}

				@Override
				public void onPwdChange(int property, int sum) {
				}

				@Override
				public void onDismiss(String pwd, int reason, int tipType) {
					if ((reason == 6) && (!TextUtils.isEmpty(pwd)))
						PayFloatContent.this.pwdInput = pwd;
					else {
						PayFloatContent.this.pwdInput = "";
					}
					boolean fake;
					switch (tipType) {
					case 1:
						fake = false;
						break;
					case 0:
					case 2:
					default:
						fake = true;
					}
					if (PayFloatContent.this.pwdListener != null)
						PayFloatContent.this.pwdListener.onEvent(65301, null, Boolean.valueOf(fake));
				}
			});
		} else {
			this.keyboard.pwdKeyboardDismiss();
		}
		// A PwdKeyboardException from showing is caught and ignored, so then no keyboard appears
		// and no event follows.
		try {
			this.keyboard.pwdKeyboardShow();
		} catch (PwdKeyboardException ignored) {
		}
	}

	/**
	 * The verify length is set after showSmsVerify because the box is created there on the first
	 * call.
	 */
	public void requestSmsVerify(String message, boolean needRequest, int smsVerifyLength) {
		PayLog.log("@PayFloat", message, " NeedRequest: ", Boolean.valueOf(needRequest), " | Length: ", Integer.valueOf(smsVerifyLength));

		setPayViewVisible(false);
		showSmsVerify(message, needRequest, true);
		this.smsVerifyBox.setSMSVerifyLength(smsVerifyLength);
	}

	private LinearLayout.LayoutParams newLayoutParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * The activity must implement ActivityCallback, otherwise the cast throws ClassCastException.
	 * It reports the current resultCode.
	 */
	public void onCancelPay() {
		((ActivityCallback) this.activity).execCallback(AppUtil.buildCallbackResult(this.resultCode));
	}

	protected PayFloatContent() {
		super(null, null);
	}

	/**
	 * The float for the order in intent, paid with payType ("BANK_QUICKPAY" with bankCardInfo,
	 * one of boundCards, or "360bi"); changeClickListener is told when the user asks for another
	 * way to pay.
	 */
	public PayFloatContent(Activity activity, Intent intent, String payType, BankCardInfo bankCardInfo, ArrayList boundCards,
			ArrayList coupons, boolean onlyQcoin, View.OnClickListener changeClickListener) {
		// resultCode starts at -1, so a cancel before any outcome reports -1.
		super(activity, intent);
		this.payType = payType;
		this.bankCardInfo = bankCardInfo;
		this.boundCards = boundCards;
		this.coupons = coupons;
		this.onlyQcoin = onlyQcoin;
		this.changeClickListener = changeClickListener;
		this.resultCode = -1;
	}

	/** While busy the float takes no input. */
	public void setBusy(boolean busy) {
		setInputEnabled(!busy);
	}

	/** The order as the float holds it (with the coupon chosen), for the full cashier. */
	public Intent getPayData() {
		// Coupon extras are written only when a coupon id is set; otherwise any coupon extras
		// already in the intent stay. The shared intent itself is returned.
		if (!TextUtils.isEmpty(this.couponId)) {
			this.intent.putExtra("coupon_id", this.couponId);
			this.intent.putExtra("coupon_amount", this.couponAmount);
			this.intent.putExtra("coupon_limit", this.couponLimit);
		}
		return this.intent;
	}

	/** The product and its kind the game gave for the order. */
	public void setProductInfo(int productType, String productName) {
		// Stored in the shared intent, so these extras travel with it wherever it is used later,
		// including the restart in payByBi.
		this.intent.putExtra("product_type", productType);
		this.intent.putExtra("product_name", productName);
	}
}
