/*
 * Routes one payment request to a channel-specific flow and reports progress through a
 * PayListener. startPay stores the container, context, intent, type and listener in the
 * singleton's fields, and delegatePay then picks a flow by the type's bank code. The bank card,
 * quick pay and prepaid card flows run an async task, query the final result by order id and map
 * result codes to PayStatus values; the Alipay, WeChat, deduction and coin flows hand off to their
 * own payer or flow objects. Those three task flows share one boolean lock, so only one runs at a
 * time. Callbacks read the fields when they fire, so a newer startPay changes what an older
 * callback sees.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.DaikouStatistics;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.channel.AlipayPayer;
import com.qihoo.gamecenter.sdk.pay.channel.WeixinPayer;
import com.qihoo.gamecenter.sdk.pay.flow.AlipayDeductFlow;
import com.qihoo.gamecenter.sdk.pay.flow.CoinPayFlow;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderRepository;
import com.qihoo.gamecenter.sdk.pay.task.BankCardOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.BankQuickPayTask;
import com.qihoo.gamecenter.sdk.pay.task.CardOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayResponse.PayResponseDetail;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtil;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.utils.SafeLimitStore;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

public enum  PayDelegate{
    
	/**
	 * Single shared instance; every caller uses these same fields.
	 */
	INSTANCE;
	
	private Intent payIntent;
	private Context context;
	private PayType payType;
	private PayListener listener;
	private APayContainer payContainer;
	
	/**
	 * All methods have empty bodies, so a subclass overrides only the events it cares about.
	 */
	public static abstract class PayListener{
		
		public void onStart(){}
		
		public void onProgress(boolean showProcessDialog, String msg){};
		
		@SuppressWarnings("rawtypes")
		public void onPayStatus(PayStatus status, String id, String msg){
		};
		
		public void onPayResult(PayStatus status, String id, String msg, PayResponseDetail detail){};
		
		public void onCallback(String pluginId,boolean isBack, String errMsg){}

		public void onOrderCreated(String orderNo, boolean status, String message){}
	}
	
	public static enum PayStatus {
		SUCCESS,        //支付成功
		FAILURE,        //支付失败
		ORDER_FAILURE,  //下单失败
		ONGOING,        //支付中
		VERIFY_NEEDED,
		VERIFY_DEATH,
		VERIFY_INCORRECT,
		VERIFY_NO_RETRY,
		LOCERROR,
		NOT_CREDIT_CARD,
		PAY_PWD_NEEDED,
		PWD_AND_SMS_NEEDED,
		CONFIRM_NEEDED,
		SMS_VERIFY_SENDED,//短信已经发送
		TOKEN_INVALID,
		QT_INVALID,
		VERIFY_MOBILE_PAY_PWD_SUCCESS,
		MOBILE_PAY_PWD_USER_INVALID,
		NO_MOBILE_PAY_PWD,
		MOBILE_PAY_PWD_ERROR,
		MOBILE_PAY_PWD_ERROR_LOCK;
		
		@SuppressWarnings("rawtypes")
		public Map extras;
	}
	
	
	
	/**
	 * The fields must be set before delegatePay, because both it and the async callbacks read them
	 * instead of the arguments.
	 */
	public void startPay(APayContainer payContainer, Context context, Intent payIntent, PayType payType, String[] params, PayListener listener, String... singleParams){
		this.payIntent = payIntent;
		this.context = context;
		this.payType = payType;
		this.listener = listener;
		this.payContainer = payContainer;
		delegatePay(params, singleParams);
	}
	
	private void delegatePay(String[] params, String... singleParams) {
		
		// Local name shadows the payType field; it holds the bank code string that the branches
		// below compare case-insensitively.
		String payType = this.payType.getBankCode();
		
		PayLog.log("PayDelegate", "delegatePay");
		
		// The listener is checked before onStart, so a null listener throws before any flow
		// begins.
		if(listener == null)
			throw new IllegalArgumentException("@PayDelegate: pay listener can't be null!");
		listener.onStart();
		
		PayLog.log("PayDelegate", "mPayType.getBankCode():" + payType);
		
		
		// A bank code matching none of the branches gets only the onStart call and no further
		// event.
		if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
			// 根据singleParams决定是确认支付还是先下单
			if ("do_pay_confirm".equalsIgnoreCase(DimenUtil.getStringArg(0, singleParams))) {
				// 快捷支付流程
				payByBankQuick(params);
			} else {
				payByBankCard(params, payIntent.getBooleanExtra("isRecharge", false));
			}
		} else  if ("zfb".equalsIgnoreCase(payType)) { // 支付宝
			// Without the deduction choice, the intent's bank_code extra is rewritten before the
			// params are built, so the built params carry ZFB_M2ID or MOBILE_ZFB.
			if (!payIntent.getBooleanExtra("daikou_is_choosed", false)) {
				if(AmountUtil.isM2id(payIntent)){
					payIntent.putExtra("bank_code", "ZFB_M2ID");
				}else{
					payIntent.putExtra("bank_code", "MOBILE_ZFB");
				}
				payByAlipay(payIntent.getBooleanExtra("isRecharge", false));
			} else {
				// 这里接入代扣的单笔支付流程
				payByAlipayDeduct(payIntent.getBooleanExtra("isRecharge", false));
			}
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(payType)) { // 微信RMB
			// Same bank_code rewrite as the Alipay branch, choosing WX_M2ID or MOBILE_WEIXIN.
			if(AmountUtil.isM2id(payIntent)){
				payIntent.putExtra("bank_code", "WX_M2ID");
			}else{
				payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
			}
			payByWeixin(payIntent.getBooleanExtra("isRecharge", false));
		} else if ("JCARD".equalsIgnoreCase(payType) || "MOBILE_CARD".equalsIgnoreCase(payType)) { // 点卡支付
			payByCard(params);
		} else if ("360bi".equalsIgnoreCase(payType)){
			payBi();
		}
    }

	/**
	 * 银行卡支付，先创建订单，再拉取支付结果
	 */
	private void payByBankCard(String[] params, final boolean isRecharge) {
		// A true result means another task flow already holds the lock, so this request is only
		// logged and dropped.
		if (acquireLock()) {
			PayLog.log("PayDelegate", "doBankCardOrderPay_syncLock");
		} else {
			// create order
			PayLog.log("PayDelegate", "doBankCardOrderPay下单");
			
			DaikouStatistics.record(context, true, "order_bank_start", false, false, null);
			new BankCardOrderTask(
					context,
					isRecharge,
					new AsyncCallbackRunner.DataCallback<BankCardOrderTask.Result>() {

						@Override
						public void onResult(int resultCode, String resultDesc, final BankCardOrderTask.Result resultObj) {
							// The lock is released first, so any outcome below, failure included,
							// lets the next task flow start.
							releaseLock();
							// A non-zero task code is reported as LOCERROR with a network toast,
							// before resultObj is examined.
							if (resultCode != 0) {
								ToastUtil.show(context, StringResources.getString(StringResources.StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
								listener.onPayStatus(PayStatus.LOCERROR, "", resultDesc);
								DaikouStatistics.record(context, true, "order_bank_end_fail", true, false, resultDesc);
								return;
							}
							
							if (resultObj == null) {
								DaikouStatistics.record(context, true, "order_bank_end_fail", true, false, "服务器无数据返回");
								listener.onPayStatus(PayStatus.FAILURE, "", "支付失败，请重试...");
								return;
							}
							if (resultObj.isSuccess()) {
								
								boolean pwd_need = resultObj.isPwdNeeded();
								boolean sms_need = resultObj.isSmsNeeded();
								
								
								// A confirm-required order stops here and waits for the user; the
								// result query runs only when no confirmation is needed.
								if (resultObj.isConfirmRequired()) {
									boolean has_send_sms = resultObj.hasSentSms();
									
									// The FAILURE default is always replaced by the chain below.
									// For example, a password and an SMS code yields
									// PWD_AND_SMS_NEEDED, an SMS code alone yields VERIFY_NEEDED,
									// and neither yields CONFIRM_NEEDED.
									PayStatus status = PayStatus.FAILURE;
									if (pwd_need && sms_need) 
										status = PayStatus.PWD_AND_SMS_NEEDED;
									else if (pwd_need)
										status = PayStatus.PAY_PWD_NEEDED;
									else if (sms_need)
										status = PayStatus.VERIFY_NEEDED;
									else
										status = PayStatus.CONFIRM_NEEDED;
									
									int smscodeLen = resultObj.getSmsCodeLength();
									String channelType = resultObj.getChannelType();
									
									// Every value is stored as a string, so has_send_sms becomes
									// "true" or "false" and the length and interval become decimal
									// text.
									status.extras = new HashMap();
									status.extras.put("has_send_sms", String.valueOf(has_send_sms)); // 验证码是否已下发
									status.extras.put("smscodelen", String.valueOf(smscodeLen));
									status.extras.put("channel_type", channelType);
		                            status.extras.put("interval", String.valueOf(resultObj.getInterval()));
									
									listener.onPayStatus(status, resultObj.getOrderId(), resultObj.getMessage());
									
									DaikouStatistics.record(context, true, "order_bank_end_succ", true, true, null);
								} else {
									DaikouStatistics.record(context, true, "pay_bank_start", false, false, null);
									PayOrderRepository.queryPayResult(context, AccountHelper.getQid(), resultObj.getOrderId(), payIntent.getStringExtra("access_token"),
											new PayOrderRepository.PayOrderQueryCallback() {
												@Override
												public void onResult(int resultCode,
														String resultDesc,
														PayResponseDetail payResponseDetail) {
													PayStatus status;
													// Query code 1 maps to FAILURE, 0 to SUCCESS, and
													// any other value to ONGOING.
													if (resultCode==1){
														status=(PayStatus.FAILURE);														
														DaikouStatistics.record(context, true, "pay_bank_end_fail", true, false, resultDesc);
													} else if (resultCode==0){
														status=(PayStatus.SUCCESS);
														SafeLimitStore.recordPayType(context, payType.getBankCode());

														DaikouStatistics.record(context, true, "pay_bank_end_succ", true, true, null);
													} else {
														status = (PayStatus.ONGOING);
														// ONGOING also records the pay type and counts as a
														// success in the statistics, the same as SUCCESS.
														SafeLimitStore.recordPayType(context, payType.getBankCode());
														DaikouStatistics.record(context, true, "pay_bank_end_succ", true, true, null);
													}

													listener.onPayResult(status, resultObj.getOrderId(), resultDesc, payResponseDetail);
												}
											});									
								}								
							} else {
								DaikouStatistics.record(context, true, "order_bank_end_fail", true, false, "未知错误");
								// An unsuccessful order still passes its order id and server
								// message to the listener.
								listener.onPayStatus(PayStatus.FAILURE, resultObj.getOrderId(), resultObj.getMessage());
							}
						}
					}, payIntent).execute(params);
		}
	}
	
	/**
	 * 银行卡快捷支付处理，先提交支付，再判断是否支付成功
	 */
	private void payByBankQuick(String[] params) {
		// When the lock is already held this request is dropped silently, with no log and no
		// listener event.
		if (!acquireLock()) {
			DaikouStatistics.record(context, true, "pay_bank_start", false, false, null);
			new BankQuickPayTask(context, payIntent,
					new AsyncCallbackRunner.DataCallback<BankQuickPayTask.Result>() {

						@Override
						public void onResult(int resultCode, String resultDesc,
								final BankQuickPayTask.Result resultObj) {
							
							// Released before any branch, as in the bank card flow.
							releaseLock();
							if (resultCode != 0) {
								ToastUtil.show(context, StringResources.getString(StringResources.StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
								listener.onPayStatus(PayStatus.LOCERROR, "", resultDesc);
								DaikouStatistics.record(context, true, "pay_bank_end_fail", true, false, resultDesc);
								return;
							}
							
							if (resultObj == null) {
								listener.onPayStatus(PayStatus.FAILURE, "", "支付失败，请重试...");
								DaikouStatistics.record(context, true, "pay_bank_end_fail", true, false, "支付失败");
								return;
							}
							
							// A successful submit is not final; the result is confirmed by
							// querying the order, with the same code mapping as the bank card
							// flow.
							if (resultObj.isSuccess()) {                                
								
								PayOrderRepository.queryPayResult(context, AccountHelper.getQid(), resultObj.getOrderId(), payIntent.getStringExtra("access_token"),
										new PayOrderRepository.PayOrderQueryCallback() {
											@Override
											public void onResult(int resultCode,
													String resultDesc,
													PayResponseDetail payResponseDetail) {
												PayStatus status;
												if (resultCode==1){
													status=(PayStatus.FAILURE);													
													DaikouStatistics.record(context, true, "pay_bank_end_fail", true, false, resultDesc);
												} else if (resultCode==0){
													status=(PayStatus.SUCCESS);
													SafeLimitStore.recordPayType(context, payType.getBankCode());
													DaikouStatistics.record(context, true, "pay_bank_end_succ", true, true, null);
												} else {
													status = (PayStatus.ONGOING);
													SafeLimitStore.recordPayType(context, payType.getBankCode());
													DaikouStatistics.record(context, true, "pay_bank_end_succ", true, true, null);
												}

												listener.onPayResult(status, resultObj.getOrderId(), resultDesc, payResponseDetail);
											}
										});
							} else {
								// A wrong verification code gets its own status, which lets the
								// listener tell it apart from other failures.
								if (resultObj.isVerifyCodeWrong()) {
									listener.onPayStatus(PayStatus.VERIFY_INCORRECT, resultObj.getOrderId(), resultObj.getMessage());
									DaikouStatistics.record(context, true, "pay_bank_end_fail", true, false, "验证码错误");
								} else {
									listener.onPayStatus(PayStatus.FAILURE, resultObj.getOrderId(), resultObj.getMessage());
									DaikouStatistics.record(context, true, "pay_bank_end_fail", true, false, "未知错误");
								}
							}
						}
					}).execute(params);
		}
	}
	
	private void payByAlipay(final boolean isRecharge) {
		// context must be an Activity here or the cast throws; this path takes no lock.
		new AlipayPayer().pay(
				(Activity)context, 
				AppUtil.buildPayParams(context, payIntent, isRecharge), 
				listener);
	}
	
	private void payByAlipayDeduct(final boolean isRecharge) {
		// Hands the container, intent and listener to the deduction flow, which reports through
		// the same listener; no lock is taken here.
		new AlipayDeductFlow(payContainer, (Activity)context, payIntent, listener, isRecharge, 
				AppUtil.buildDeductParams(context, payIntent, isRecharge)
		).start();
	}
	
	private void payByWeixin(final boolean isRecharge) {
		// Same Activity precondition as payByAlipay; the intent's bank_code was already set by
		// delegatePay.
		new WeixinPayer().pay(
				(Activity)context, 
				AppUtil.buildPayParams(context, payIntent, isRecharge), 
				listener);
	}
	
	private void payByCard(String[] params) {
		// create order
		if (!acquireLock()) {
			DaikouStatistics.record(context, true, "order_card_start", false, false, null);
			
			new CardOrderTask(context, 
					new AsyncCallbackRunner.DataCallback<CardOrderTask.Result>() {
						@Override
						public void onResult(
								int resultCode,
								String resultDesc, final CardOrderTask.Result resultObj) {
							
							// Released first so that every branch below leaves the lock free.
							releaseLock();
							if (resultCode != 0) {
								ToastUtil.show(context, StringResources.getString(StringResources.StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
								listener.onPayStatus(PayStatus.LOCERROR, "", resultDesc);
								
								DaikouStatistics.record(context, true, "order_card_end_fail", true, false, resultDesc);
							} else if (resultObj == null) {
								listener.onPayStatus(PayStatus.FAILURE, "", "支付失败，请重试...");
								
								DaikouStatistics.record(context, true, "order_card_end_fail", true, false, "服务器没有数据返回");
							} else {
								if (resultObj.isSuccess()){
									
									// Order success is recorded before the pay-stage start event,
									// so the two stages are counted separately.
									DaikouStatistics.record(context, true, "order_card_end_succ", true, true, null);
									DaikouStatistics.record(context, true, "pay_card_start", false, false, null);
									
									PayOrderRepository.queryPayResult(context, AccountHelper.getQid(), resultObj.getOrderId(), payIntent.getStringExtra("access_token"),
											new PayOrderRepository.PayOrderQueryCallback() {
												@Override
												public void onResult(int resultCode, String resultDesc,
														PayResponseDetail responseDetail) {
													PayStatus status;
													if (resultCode==1){
														status=(PayStatus.FAILURE);
														DaikouStatistics.record(context, true, "pay_card_end_fail", true, false, resultDesc);
													} else if (resultCode==0){
														status=(PayStatus.SUCCESS);
														DaikouStatistics.record(context, true, "pay_card_end_succ", true, true, null);

													} else {
														// Unlike the bank flows, ONGOING here records no pay
														// type and is logged under the failure event name.
														status = (PayStatus.ONGOING);
														DaikouStatistics.record(context, true, "pay_card_end_fail", true, true, null);
													}
													listener.onPayResult(status, resultObj.getOrderId(), resultDesc, responseDetail);
												}
									});
									// These order-commit events are sent right after the query
									// call is made, without waiting for its result.
									if("JCARD".equalsIgnoreCase(payType.getBankCode())){
										QHStatDo.event("360sdk_jcard_order_commit", null);
									} else {
										QHStatDo.event("360sdk_mobile_card_order_commit", null);
										StatUtils.onEvent(context, "360sdk_pay_mobilecard_pay_order_commit");
									}
								} else {
									PayStatus status = PayStatus.FAILURE;
									int resultCode2 = resultObj.getErrorCode();
									// Only error codes 400 and 4009909 are reported as
									// ORDER_FAILURE; any other code stays FAILURE.
									if (resultCode2 == 400||resultCode2 == 4009909) {
										status = PayStatus.ORDER_FAILURE;
									}
									String resultDesc2 = resultObj.getMessage();
									// The order id is always empty here, and an empty server
									// message is replaced by the default retry text.
									listener.onPayStatus(
										status, 
										"", 
										TextUtils.isEmpty(resultDesc2) ? "支付失败，请重试..." : resultDesc2);
									DaikouStatistics.record(context, true, "order_card_end_fail", true, false, resultDesc2);
								}
							}
						}
					}, payIntent).execute(params);
		}
	}
	
	//360币支付
	private void payBi(){
		// Coin payment needs an Activity context and takes no lock.
		new CoinPayFlow((Activity)context, payIntent, listener).start();
	}

	/**
	 * Public, so code outside these flows can read or reset it directly.
	 */
	public boolean syncLocked = false;
	  
	/**
	 * Returns true when the lock is already held and leaves it unchanged; otherwise it takes the
	 * lock and returns false, so callers continue only on false.
	 */
	public boolean acquireLock() {
		if (syncLocked) {
			PayLog.log("PayDelegate", "syncLock:true");
			return true;
		}
		PayLog.log("PayDelegate", "syncLock:false");
		syncLocked=true;
		return false;
	}
	/**
	 * Called from each task callback; nothing else here clears the lock.
	 */
	public void releaseLock() {
		syncLocked=false;
	}
  
}
