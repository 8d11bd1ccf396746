/*
 * Carries the order parameters for one payment, read from an Intent's extras through
 * PayOrderBuilder. The builder copies each extra into its own fields, and build creates an order
 * only when both the access token and the user id are present. Each build result, null included,
 * is also kept in a static slot shared by all builders, which getCurrent reads and clearCurrent
 * empties.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public class PayOrderTemporary{
	private static String TAG = "PayOrderTemporary";
	private String accessToken;
	private String qihooUserId;
	private String amount;
	private String rate;
	private String productName;
	private String productId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String appOrderId;
	private String couponId;
	private String couponAmount;
	private String uiBackgroundPicture;
	private boolean screenOrientation;
	private String appExt1;
	private String appExt2;

	/**
	 * Private, so an instance comes only from PayOrderBuilder.build; the four setters below add
	 * the fields this constructor leaves out.
	 */
	private PayOrderTemporary(String accessToken, String qihooUserId, String amount, String rate, 
								String productName, String productId, String notifyUri, String appName, 
								String appUserName, String appUserId, String appOrderId, String couponId, String couponAmount) {
		
		this.accessToken = accessToken;
		this.qihooUserId = qihooUserId;
		this.amount = amount;
		this.rate = rate;
        this.productName = productName;
        this.productId = productId;
        this.notifyUri = notifyUri;
        this.appName = appName;
        this.appUserId = appUserId;
        this.appUserName = appUserName;
        this.appOrderId = appOrderId;
        this.couponId = couponId;
        this.couponAmount = couponAmount;
	}
	
	private void setScreenOrientation(boolean screenOrientation) {
		this.screenOrientation = screenOrientation;
	}
	
	private void setUiBackgroundPicture(String uiBackgroundPicture) {
		this.uiBackgroundPicture = uiBackgroundPicture;
	}
	
	private void setAppExt1(String appExt1) {
		this.appExt1 = appExt1;
	}
	
	private void setAppExt2(String appExt2) {
		this.appExt2 = appExt2;
	}

	public static class PayOrderBuilder {
		private String accessToken;
		private String qihooUserId;
		private String amount;
		private String rate;
		private String productName;
		private String productId;
		private String notifyUri;
		private String appName;
		private String appUserName;
		private String appUserId;
		private String appOrderId;
		private String couponId;
		private String couponAmount;
		private String uiBackgroundPicture;
		private boolean screenOrientation;
		private String appExt1;
		private String appExt2;
		
		/**
		 * Static, so it holds the last build result across all builder instances.
		 */
		private static PayOrderTemporary current ;

		/**
		 * With no extras every field stays null and screenOrientation is false; build then returns
		 * null because the token is missing.
		 */
		public PayOrderBuilder(Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Defaults to true only when extras exist but the key is absent.
				screenOrientation = extras.getBoolean("screen_orientation", true);
				// The key is read with this exact spelling, so the sender must use the same one.
				uiBackgroundPicture = extras.getString("ui_background_pictrue");
				accessToken = extras.getString("access_token");
				qihooUserId = extras.getString("qihoo_user_id");
				amount = extras.getString("amount");
				rate = extras.getString("rate");
				productName = extras.getString("product_name");
				productId = extras.getString("product_id");
				notifyUri = extras.getString("notify_uri");
				appName = extras.getString("app_name");
				appUserName = extras.getString("app_user_name");
				appUserId = extras.getString("app_user_id");
				appExt1 = extras.getString("app_ext_1");
				appExt2 = extras.getString("app_ext_2");
				appOrderId = extras.getString("app_order_id");
				couponId = extras.getString("coupon_id");
				couponAmount = extras.getString("coupon_amount");
			}
		}
		
		

		public PayOrderTemporary build() {
			// Cleared first, so a failed build leaves the static slot null instead of keeping an
			// earlier order.
			current = null;
			if (isValid()) {
				current = new PayOrderTemporary(accessToken, qihooUserId, amount, rate
								, productName, productId, notifyUri,appName, appUserName, appUserId, appOrderId,couponId,couponAmount);

				current.setScreenOrientation(screenOrientation);
				current.setUiBackgroundPicture(uiBackgroundPicture);
				current.setAppExt1(appExt1);
				current.setAppExt2(appExt2);
			}

			return current;
		}
		
		/**
		 * Both checks always run, so when the token and the user id are both empty, each one is
		 * logged before false is returned.
		 */
		private boolean isValid(){
			boolean result = true;
			if(TextUtils.isEmpty(accessToken)){
				result = false;
				PayLog.log(TAG, "accessToken is null");
			}
			if(TextUtils.isEmpty(qihooUserId)){
				result = false;
				PayLog.log(TAG, "qihooUserId is null");
			}
			return result;
		}
		
		/**
		 * Returns the last build result, which is null after a failed build or after clearCurrent.
		 */
		public static PayOrderTemporary getCurrent(){
			return current;
		}
		
		public static void clearCurrent(){
			current = null;
		}
	}
}
