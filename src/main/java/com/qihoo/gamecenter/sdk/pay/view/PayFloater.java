/*
 * Runs a bound-card quick-pay float for one order and leads the user through its steps. The
 * constructor picks the BANK_QUICKPAY channel and shows a password-input panel that reports back
 * through onEvent. A pay click may first create a recharge order through OrderRequestTask, then
 * starts PayDelegate, whose callbacks all land in handlePayResponse. That method maps each status
 * to a result code and a next step, keeping the step to replay in pendingTask, the order flag in
 * orderCreated and the server detail in lastPayResult. For the 360bi channel a token is confirmed
 * through payByOrder, or held until onActivityResult brings the 360 coin result.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.AgreementPrefs;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.finish.PayFinishHandler;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderRepository;
import com.qihoo.gamecenter.sdk.pay.task.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.task.PayResponse;
import com.qihoo.gamecenter.sdk.pay.task.SmsCountdown;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;
import com.qihoo.gamecenter.sdk.pay.utils.SafeLimitStore;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：支付浮层的控制者，引导支付过程
 * */
public class PayFloater implements LimitSetListener{
	
	/**浮层宿主Activity*/
	private Activity activity;
	/**支付主浮层*/
	private PayFloatContent payPanel;
	/**支付过程中产生的小窗口，用来指示用户一些流程性信息*/
	private PayDialog2 payDialog;
	/**创建订单的请求**/
	private OrderRequestTask orderTask;
	/**支付成功遮罩层**/
	private PaySuccessLayoutView successLayout;
	
	/**
	 * Carries the order: requestOrder writes the new order id into it, and payByOrder reads its
	 * access token.
	 */
	private Intent  payIntent;
	
	//========支付相关变量==========
	/**用户选定的支付方式*/
	private PayType payChannel;
	/**支付金额（元）*/
	private long amountYuan;
	/**透传信息*/
	private String extraInfo;
	/**道具类型*/
	private int productType;
	/**支付弹窗模式*/
	private int payMode;
	/**
	 * 是否已为本次充值创建了订单，
	 * 服务器确认创建成功时置为true，支付结束后置为false
	 */
	private boolean orderCreated;
	/**
	 * 待执行的支付步骤
	 */
	private Runnable pendingTask;
	/**
	 * Created on the constructing thread; pending steps are posted to it, so they run later on
	 * that thread's looper rather than inside handlePayResponse.
	 */
	private Handler handler;
	//=======页面状态、地址记录==========
	
	/**上一次的支付结果*/
	private PayResponse.PayResponseDetail lastPayResult;
	/**360币支付处理中时暂存的token*/
	private String pendingPayToken;
	
	
	/**记录支付结果标识（未有结果时为取消）*/
	private int resultCode = -1;
	
	/** 上层事件监听 */
	protected LimitSetListener parentListener;
	
	/**
	 * Shows the float for the order in payIntent, paid with the bound card (the first of
	 * boundCards). The parent hears 65286 with the order when the user asks for another way to
	 * pay.
	 */
	public PayFloater(Activity activity, Intent payIntent, ArrayList boundCards, LimitSetListener parentListener) {
		this.activity = activity;
		this.payIntent = payIntent;
		this.parentListener = parentListener;
		this.handler = new Handler();
		// The screen_orientation extra, true when absent, picks mode 65282, otherwise 65281. The
		// same mode goes to the panel and to the dialog.
		this.payMode = payIntent.getBooleanExtra("screen_orientation", true) ? 65282 : 65281;
		// Chosen before the panel is built. If no loaded pay type has this bank code, payChannel
		// stays unset.
		selectChannel("BANK_QUICKPAY");
		// boundCards must hold at least one card, because its first entry is passed as the
		// selected card.
		payPanel = new PayFloatContent(activity, payIntent, "BANK_QUICKPAY",
				(BankCardInfo) boundCards.get(0), boundCards, null, false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onEvent(65286, v);
					}
				});
		payPanel.showPwdInput(payMode);
		// The panel reports its actions to onEvent through this listener.
		payPanel.setPayAction(this);
		// 320 dp wide, with the height fitted to the content.
		payPanel.show(DimenUtil.dip2px(activity, 320), LayoutParams.WRAP_CONTENT);
	}

	public final void hideKeyboard(View view){
		InputMethodManager imm = (InputMethodManager)(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);  

	}
	
	/**
	 * 处理支付结果，按状态引导后续的支付流程
	 * */
	private void handlePayResponse(PayDelegate.PayStatus status, final String code, final String message, final String extra) {
		PayLog.log("@PayFloater", "handlePayResponse --> Result=> ", status, " | ", code, " | ", message);
		// resultCode is what reportResult later sends: SUCCESS gives 0, ONGOING -2, TOKEN_INVALID
		// 4010201, and every other status 1, LOCERROR included.
		if(status == PayStatus.SUCCESS){
			resultCode = 0;
		}else if(status == PayStatus.ONGOING){
			resultCode = -2;
		}else if (status == PayStatus.TOKEN_INVALID) {
			resultCode = 4010201;
		}else{
			resultCode = 1;
		}
		// LOCERROR resets the order and reruns the pending step when one exists. Without a pending
		// step it also falls through to the chain below, where it reaches the final failure branch.
		if(PayStatus.LOCERROR == status){
			orderCreated = false;
			if (pendingTask != null) {
				// The step is run directly, not posted, so the interrupted prompt shows again at
				// once.
				pendingTask.run();
			}else if (payPanel != null) {
				payPanel.refresh();
			}
			QHStatDo.event("360sdk_payfloater_pay_fail",
					AgreementPrefs.buildReasonParams(code+":"+message));
			// Failure stats are split by channel: the 360bi channel logs two events and any other
			// channel logs one.
			if("360bi".equalsIgnoreCase(payChannel.getBankCode())){
				StatUtils.onEvent(activity, "360sdk_pay_float_360bi_pay_fail", 
						StatUtils.buildParams(code+":"+message));
				StatUtils.onEvent(activity, "360sdk_360bi_payfailed",
						StatUtils.buildParams((TextUtils.isEmpty(code)? message: code+":"+message) +(TextUtils.isEmpty(extra)? "": "--" + extra)));
			}else{
				StatUtils.onEvent(activity, "360sdk_pay_float_bankcard_pay_fail",
						StatUtils.buildParams(code+":"+message));
			}
			if (pendingTask != null) {
				return;
			}
		}
		// Only ONGOING with an empty code counts as a failure here. ONGOING that carries a code
		// goes on to the success branch further down.
		if ((PayStatus.ONGOING == status) && TextUtils.isEmpty(code)) {// 支付失败
			orderCreated = false;
			if (PayStatus.TOKEN_INVALID == status) {			
			}
			pendingTask = null;
			payPanel.setVerifyCode("");
			payPanel.refresh();
			// showPayDialog creates the dialog on first use, so payDialog is set before showHint.
			showPayDialog();
			String msg = TextUtils.isEmpty(message) ? "支付失败，请重试..." : message;
			payDialog.showHint(1, "支付失败", msg, null);
		} else if (PayStatus.PWD_AND_SMS_NEEDED == status) {// 需要：指纹或密码 + 短信
			payPanel.setVerifyCode(code);
			// The extras are read as strings. Boolean.valueOf gives false for a missing
			// has_send_sms, while Integer.valueOf throws when smscodelen or interval is missing or
			// not a number.
			final boolean hasSendSms = Boolean.valueOf((String) status
					.extras.get("has_send_sms"));
			final int smsCodeLen = Integer.valueOf((String) status.extras
					.get("smscodelen"));
			final int interval = Integer.valueOf((String) status.extras
					.get("interval"));
			final String text = message;
			// The keyboard's listener gets a Boolean first argument. True, the fingerprint case,
			// hands showQuitDialog a runnable that replays this same response. Otherwise the SMS
			// countdown starts, and the SMS request is posted and kept in pendingTask so that a
			// LOCERROR can rerun it.
			payPanel.showPwdKeyboard(new LimitSetListener() {
				@Override
				public void onEvent(int what, View view, Object... obj) {
					Boolean fingerPrint = (Boolean) DimenUtil.getArg(0, obj,
							Boolean.class);
					if (fingerPrint != null && fingerPrint) {
						payPanel.showQuitDialog(true,
								new Runnable() {
									@Override
									public void run() {
										PayFloater.this.handlePayResponse(status, code, text, extra);
									}
								});
					} else {
						SmsCountdown.INSTANCE.start(code, interval, text);
						pendingTask = new Runnable() {
							@Override
							public void run() {
								payPanel.requestSmsVerify(text, !hasSendSms, smsCodeLen);
							}
						};
						handler.post(pendingTask);
					}
				}
			});
		} else if (PayStatus.PAY_PWD_NEEDED == status) {// 需要支付密码
			payPanel.setVerifyCode(code);
			final String text = message;
			// The keyboard step itself is kept as pendingTask, so a LOCERROR shows the keyboard
			// again. A non-fingerprint entry submits the confirmation.
			pendingTask = new Runnable() {
				@Override
				public void run() {
					payPanel.showPwdKeyboard(new LimitSetListener() {
						@Override
						public void onEvent(int what, View view, Object... obj) {
							Boolean fingerPrint = (Boolean) DimenUtil.getArg(0, obj,
									Boolean.class);
							if (fingerPrint != null && fingerPrint) {
								payPanel.showQuitDialog(true,
										new Runnable() {
											@Override
											public void run() {
												PayFloater.this.handlePayResponse(status, code, text, extra);
											}
										});
							} else {
								payPanel.submitPayConfirm();
							}
						}
					});
				}
			};
			handler.post(pendingTask);
		} else if (PayStatus.CONFIRM_NEEDED == status) {// 需要引导用户点击确认支付
			payPanel.setVerifyCode(code);
			// No user step is needed, so no pendingTask is kept and the confirmation is submitted
			// at once.
			payPanel.submitPayConfirm();
		} else if (PayStatus.VERIFY_NEEDED == status) {// 需要走短信校验
			payPanel.setVerifyCode(code);
			final int smsCodeLen = Integer.valueOf((String) status.extras
					.get("smscodelen"));
			final boolean hasSendSms = Boolean.valueOf((String) status
					.extras.get("has_send_sms"));
			final int interval = Integer.valueOf((String) status.extras
					.get("interval"));
			// This is the same SMS path as the password case but without the keyboard: the
			// countdown starts now, and the request is posted and kept for a LOCERROR rerun.
			SmsCountdown.INSTANCE.start(code, interval, message);
			final String text = message;
			pendingTask = new Runnable() {
				@Override
				public void run() {
					payPanel.requestSmsVerify(text, !hasSendSms, smsCodeLen);
				}
			};
			handler.post(pendingTask);
		} else if (PayStatus.VERIFY_DEATH == status
				|| PayStatus.VERIFY_INCORRECT == status) {// 短信校验失败
			final String text = message;
			pendingTask = new Runnable() {
				@Override
				public void run() {
					// Asks again for a code, passing false and -1 in place of the send flag and
					// code length used on the first request.
					payPanel.requestSmsVerify(text, false, -1);
				}
			};
			handler.post(pendingTask);
		}else if(PayStatus.SUCCESS == status || PayStatus.ONGOING == status) {// 成功或处理中
			QHStatDo.event("360sdk_payfloater_pay_success",
					AgreementPrefs.buildContextParams(activity));
			if("360bi".equalsIgnoreCase(payChannel.getBankCode())){
				StatUtils.onEvent(activity,
						"360sdk_pay_float_360bi_pay_success");
			}else{
				StatUtils.onEvent(activity,
						"360sdk_pay_float_bankcard_pay_success");
			}
			orderCreated = false;
			pendingTask = null;
			payPanel.setVerifyCode("");
			// A first 360bi answer carries only a token: SUCCESS confirms it through payByOrder,
			// and ONGOING keeps it for onActivityResult. Trace: startPay reports SUCCESS with
			// token t while lastPayResult is null; payByOrder(t) gets errno 0 and sets
			// lastPayResult; the second SUCCESS call then reaches finishPay. onPayResult sets
			// lastPayResult before calling here, so that path goes straight to finishPay.
			if (PayStatus.SUCCESS == status && "360bi".equalsIgnoreCase(payChannel.getBankCode()) && lastPayResult == null) {
				payByOrder(code);
			} else if (PayStatus.ONGOING == status
					&& "360bi".equalsIgnoreCase(payChannel.getBankCode()) && lastPayResult == null) {
				pendingPayToken = code;
			}else {//其他成功处理
				if(PayStatus.SUCCESS == status){
					this.finishPay(lastPayResult, true, code);
				}else{
					this.finishPay(lastPayResult, false, code);
				}
				// Runs after finishPay has already called finish on the activity. The panel amount
				// is saved as a string.
				SafeLimitStore.saveAmount(activity, String.valueOf(payPanel.getAmount()));
			}
		} else if(PayStatus.ORDER_FAILURE == status){//下单失败
			orderCreated = false;
			String msg = TextUtils.isEmpty(message)?"下单失败，请稍后重试..." : message;
			ToastUtil.showWithGravity(activity, TextUtils.isEmpty(message)?"下单失败，请稍后重试..." : message, Gravity.BOTTOM);
			//refresh支付面板
			payPanel.refresh();
			QHStatDo.event("360sdk_payfloater_pay_fail",
					AgreementPrefs.buildReasonParams(code+":"+msg));
			if("360bi".equalsIgnoreCase(payChannel.getBankCode())){
				StatUtils.onEvent(activity, "360sdk_pay_float_360bi_pay_fail", 
						StatUtils.buildParams(code+":"+msg));
				StatUtils.onEvent(activity, "360sdk_360bi_payfailed",
						StatUtils.buildParams((TextUtils.isEmpty(code)? message: code+":"+message) +(TextUtils.isEmpty(extra)? "": "--" + extra)));
			}else{
				StatUtils.onEvent(activity, "360sdk_pay_float_bankcard_pay_fail",
						StatUtils.buildParams(code+":"+msg));
			}
		}else {// 其他失败
			orderCreated = false;		
			if (PayStatus.TOKEN_INVALID == status) {			
			}
			// Offline, the network hint replaces the server message. Online, an empty message
			// falls back to asking for a new order.
			String msg = NetworkUtil.isNetworkAvailable(activity) ? message
					: "支付失败，请检查您的网络是否正常";
			pendingTask = null;
			payPanel.setVerifyCode("");
			payPanel.refresh();
			showPayDialog();
			if (TextUtils.isEmpty(msg)) {
				msg = TextUtils.isEmpty(message) ? "支付失败，请重新下单" : message;
			}
			// The dialog gets lastPayResult along with the hint; it is still null when no detailed
			// result has arrived.
			payDialog.showHint(1, "支付失败", msg, lastPayResult);
			QHStatDo.event("360sdk_payfloater_pay_fail",
					AgreementPrefs.buildReasonParams(code+":"+msg));
			if("360bi".equalsIgnoreCase(payChannel.getBankCode())){
				StatUtils.onEvent(activity, "360sdk_pay_float_360bi_pay_fail", 
						StatUtils.buildParams(code+":"+msg));
				StatUtils.onEvent(activity, "360sdk_360bi_payfailed",
						StatUtils.buildParams((!TextUtils.isEmpty(code)? code+":"+message: message) +(TextUtils.isEmpty(extra)? "": "--" + extra)));
			}else{
				StatUtils.onEvent(activity, "360sdk_pay_float_bankcard_pay_fail",
						StatUtils.buildParams(code+":"+msg));
			}
		}
	}
	
	/**
	 * Sends resultCode as handlePayResponse last set it, or -1 when no response has arrived.
	 */
	public void reportResult(){
		((ActivityCallback) activity).execCallback(
				AppUtil.buildCallbackResult(resultCode));
	}
	/**
	 * 显示支付提示弹窗，首次使用时创建
	 * */
	private final void showPayDialog(){
		// Created once and reused. Back and outside touches cannot cancel it, and its events come
		// back to onEvent.
		if (payDialog == null) {
			payDialog = new PayDialog2(activity, payIntent,
					"BANK_QUICKPAY");
			payDialog.setPayMode(payMode);
			payDialog.setCancelable(false);
			payDialog.setCanceledOnTouchOutside(false);
			payDialog.setCloseVisible(true);
			payDialog.setBackVisible(false);
			payDialog.setListener(this);
		}
		payDialog.show(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	private final void finishPay(PayResponse.PayResponseDetail payResult, 
			boolean isPaySuccess, String msg) {
		// msg is not passed on: the callback gets 0 when paid, -2 while the payment is still
		// going, and the host activity finishes.
		PayOrderTemporary.PayOrderBuilder.clearCurrent();
		((ActivityCallback) this.activity).execCallback(
				AppUtil.buildCallbackResult(isPaySuccess ? 0 : -2));
		PayFinishHandler.handle(payResult, this.activity, this.payIntent);
		this.activity.finish();
	}
	/**
	 * 先创建充值订单，成功后再发起支付
	 * */
	private void requestOrder(final Object...obj){
		// Offline, no order is requested, and LOCERROR reruns the pending step or refreshes the
		// panel.
		if(!NetworkUtil.isNetworkAvailable(activity)){
			ToastUtil.show(activity, "网络环境不通");
			handlePayResponse(PayStatus.LOCERROR, "", "网络环境不通", "网络环境不通~");
		}else if(orderTask == null){//一旦请求结束即置为NULL
			orderTask = new OrderRequestTask(activity,payIntent);
			orderTask.setCallback(new LimitSetListener() {
				@Override
				public void onEvent(int what, View view, Object... args) {
					// 65313 carries the new order id in args[0]. It is stored in payIntent before
					// payment starts with the pay-click arguments, so their verify token is
					// reused. Any other result is reported as FAILURE with a null code, which
					// shows the failure dialog.
					if(what == 65313){
						orderCreated = true;
						String orderID = (String) args[0];
						payIntent.putExtra("app_order_id",
								orderID);
						payIntent.putExtra("is_recharge_qcoin",
								true);
						//发起支付，并记录支付密码开关
						payByBankCard(obj);
						PayConfig.setPayPwdSwitch(1);
						PrefsUtil.putInt(activity, "pay_pwd_switch",
								1);	
					}else{
						orderCreated = false;
						handlePayResponse(PayStatus.FAILURE, null, "获取订单失败", "获取订单失败");
					}
					orderTask = null;
				}
			});
			orderTask.start();
		}
	}
	private void payByBankCard(final Object... obj){
		// obj[0] is the verify token from the pay click.
		final String verifyToken = (String)DimenUtil.getArg(0,obj,String.class);
		// Integer division drops the remainder: a panel amount of 1999 gives 19.
		amountYuan = payPanel.getAmount()/100;
		PayDelegate.INSTANCE.startPay(null, activity, payIntent,
				payChannel, payPanel.buildParams(verifyToken,extraInfo),
				new PayListener() {
					@Override
					public void onStart() {
						LoadingDialog.INSTANCE.show(
								activity, StringResources.getString(
										StringResources.StringKey.pay_on_going));
					}

					@Override
					public void onPayStatus(PayStatus status,
							String data, String message) {
						LoadingDialog.INSTANCE.hide();
						// Status updates pass a fixed marker as the extra, while final results
						// pass the order id.
						handlePayResponse(status, data, message,"信用卡弹层付款");
					}

					@Override
					public void onPayResult(PayStatus status,
							String data, String message,
							PayResponse.PayResponseDetail payResult) {
						LoadingDialog.INSTANCE.hide();
						// Set before handlePayResponse, so its 360bi check sees a detailed result
						// and finishes rather than querying by token.
						lastPayResult = payResult;
						PayResultInfo resultInfo = new PayResultInfo();
						resultInfo.setOrderId("" + lastPayResult.getOrderId());
						handlePayResponse(status, data, message, resultInfo.toString());
					}
				}, verifyToken);
	}
	public void hidePanel(){
		if(payPanel != null){
			payPanel.dismiss();
		}
	}
	private void payByOrder(String lastToken) {
		LoadingDialog.INSTANCE.show(activity, "正在支付...");
		PayOrderRepository.queryPayResult(activity, AccountHelper.getQid(),
				lastToken, payIntent.getStringExtra("access_token") , new PayOrderRepository.PayOrderQueryCallback() {
					@Override
					public void onResult(int errno,
							String errMsg,
							PayResponse.PayResponseDetail payResult) {
						LoadingDialog.INSTANCE.hide();
						// errno 0 maps to SUCCESS, 1 to FAILURE and 2 to ONGOING; any other value,
						// say 5, maps to LOCERROR.
						PayStatus status = (errno == 1) ? PayStatus.FAILURE : 
							((errno == 0) ? PayStatus.SUCCESS : 
								((errno == 2) ? PayStatus.ONGOING : PayStatus.LOCERROR));
						lastPayResult = payResult;
						PayResultInfo resultInfo = new PayResultInfo();
						resultInfo.setOrderId("" + lastPayResult.getOrderId());
						// The token goes back as the code, so ONGOING takes the success branch.
						// Because lastPayResult is now set, it ends in finishPay with -2 rather
						// than querying again.
						handlePayResponse(status, lastToken, errMsg, resultInfo.toString());
					}
				});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		case 2: {// 处理360币支付结果
			// A null result intent reads as no pay state. 700 turns
			// the pay-password switch on and 800 turns it off.
			int code = data != null ? data.getIntExtra("pay_state", 0) : 0;
			PayLog.log("PayFloater", "360bi success pwd_code:" + code);
			if (code == 700) {
				PayConfig.setPayPwdSwitch(1);
			} else if (code == 800) {
				PayConfig.setPayPwdSwitch(0);
			}
			PayStatus status;
			String msg;
			// With a token held from an ONGOING answer, the pay result is queried by that token
			// and the rest of this case is skipped; payByOrder hides the loading dialog itself.
			if (resultCode == 100) { // 360币支付成功
				status = PayStatus.SUCCESS;
				msg = "";
				QHStatDo.event("360sdk_360bi_pay_success", AgreementPrefs.buildContextParams(activity));
				// 拿小票，然后回调
				if (!TextUtils.isEmpty(pendingPayToken)) {
					payByOrder(pendingPayToken);
					break;
				}
			} else {
				status = PayStatus.FAILURE;
				// isRechargeOrder always returns true, so the recharge-order retry text is the one
				// used.
				msg = this.isRechargeOrder() ? 
						StringResources.getString(
								StringResources.StringKey.retry_for_recharge_order) : 
								StringResources.getString(
										StringResources.StringKey.retry_for_recharge);
				QHStatDo.event("360sdk_360bi_pay_fail", AgreementPrefs.buildReasonParams(msg));
			}
			LoadingDialog.INSTANCE.hide();
			PayResultInfo resultInfo = new PayResultInfo();
			if (data != null) {
				resultInfo.readFromIntent(data);
			}
			handlePayResponse(status, "", msg, resultInfo.toString());
			break;
		}
		case 108: {// 选择优惠券
			// Ignored without a panel or a result intent. The chosen coupon's id, amount and limit
			// update the panel and its amount view.
			if (this.payPanel != null && data != null) {
				String couponID = data.getStringExtra("coupon_id");
				String amount = data
						.getStringExtra("coupon_amount");
				String limit = data
						.getStringExtra("coupon_limit");
				this.payPanel.setCoupon(couponID, amount, limit);
				this.payPanel.refreshAmountView();
			}
			break;
		}
		case 1048577: {
				PayStatus status;
				String msg;
				// Here a resultCode of 1 means success, unlike 100 for request 2. The result
				// intent is read into the order info passed as the extra.
				if (resultCode == 1) {
					status = PayStatus.SUCCESS;
					msg = "";
				} else {
					status = PayStatus.FAILURE;
					msg = this.isRechargeOrder() ? StringResources
							.getString(StringResources.StringKey.retry_for_recharge_order)
							: StringResources
									.getString(StringResources.StringKey.retry_for_recharge);
				}
				LoadingDialog.INSTANCE.hide();
				PayResultInfo resultInfo2 = new PayResultInfo();
				resultInfo2.readFromIntent(data);
				handlePayResponse(status, "", msg, resultInfo2.toString());
			break;
		}
		default:
			break;
		}
	}
	public void onBackPressed(){
		// An open success layer is closed first; otherwise back opens the panel's quit dialog.
		if (this.successLayout != null) {
			this.successLayout.dismiss(null);
		} else if (this.payPanel != null) {
			payPanel.showQuitDialog(false,null);
		}
	}
	public void onDismiss(){
		if(payPanel != null){
			payPanel.dismiss();
		}
	}
	protected final boolean isRechargeOrder() {
		return true;
	}
	private void selectChannel(String channelName) {
		List<PayType> payTypes = (List<PayType>) PayTypeLoader.load(this.activity,payIntent);
		PayType pt;
		// Scans every loaded type and keeps the last case-insensitive bank-code match. With no
		// match, payChannel keeps its earlier value.
		for (int i = 0, size = payTypes.size(); i < size; i++) {
			pt = payTypes.get(i);
			if (channelName.equalsIgnoreCase(pt.getBankCode())) {
				payChannel = pt;
			}
		}
	}
	@Override
	public void onEvent(int what, View view, Object... obj) {
		switch(what){
		case 65291:// 点击支付
			if(view != null){
				hideKeyboard(view);
			}
			// obj[1] names the channel, and obj[0], the verify token, goes on to the order or
			// payment step.
			String channelName = (String) DimenUtil.getArg(1, obj, String.class);
			selectChannel(channelName);
			payPanel.setBusy(false);
			// A recharge intent with no order yet creates one first. orderCreated stays true until
			// a result resets it, so a retry reuses the same order.
			if(payIntent.getBooleanExtra("isRecharge",false) && !orderCreated){
				requestOrder(obj);
			}else{
				payByBankCard(obj);
			}
			break;
		case 65285:// 取消支付弹窗
			if(payPanel != null){
				payPanel.setBusy(false);
			}
			if(payDialog != null){
				payDialog.setBusy(false);
			}
			boolean isLogin = AccountHelper.isLoggedIn();
			if (!isLogin) {
				if (resultCode == 4010201) {

				}
			}else if(resultCode == -2){
				
			} 
			// A true first argument leads to the panel's quit dialog. Anything else, null
			// included, drops the temporary order, reports resultCode and finishes the activity.
			Boolean resultFlag = (Boolean) DimenUtil.getArg(0, obj, Boolean.class);
			if (resultFlag != null && resultFlag) {
				// 关闭小窗口
				payPanel.showQuitDialog(false, null);
			} else {
				if (PayOrderTemporary.PayOrderBuilder.getCurrent() != null) {
					PayOrderTemporary.PayOrderBuilder.clearCurrent();
				}
				reportResult();
				this.activity.finish();
			}
			break;
		// Also raised by the panel's own click listener, which the constructor sets.
		case 65286:// 支付弹窗关闭
			if(payPanel != null){
				payPanel.setBusy(false);
			}
			if(payDialog != null){
				payDialog.setBusy(false);
			}
			if(parentListener != null && payPanel != null){
				// The parent is told only while the panel is still held. The panel is dropped
				// after the parent has been told.
				parentListener.onEvent(65286,
					null,payPanel.getPayData());
			}
			if(payPanel != null){
				// the float closes without ending the pay: the cashier takes the order on
				payPanel.setAutoDismiss(false);
				payPanel = null;
			}
			break;
		case 65294:// 是否使用指纹
			// A true first argument, the cancel case, stores 2; otherwise 0 is stored.
			Boolean isCanceled = (Boolean) DimenUtil.getArg(0, obj, Boolean.class);
			int useFP = 0;
			if(isCanceled != null && isCanceled){
				useFP = 2;
			}
			AppUtil.saveFingerprintUse(activity,
					payIntent, String.valueOf(useFP));
			break;
		case 65315:// 更新道具类型与透传信息
			// obj[0] must be present, because unboxing a missing value throws. extraInfo is later
			// sent with the payment through buildParams.
			int newMode = (Integer) DimenUtil.getArg(0, obj, Integer.class);
			String inputProductName = (String) DimenUtil.getArg(1, obj, String.class);
			productType = newMode;
			extraInfo = inputProductName;
			payPanel.setProductInfo(newMode,inputProductName);
			break;
		default:
			break;
		}
	}
}
