/*
 * Overrides the addHeaders and addParams hooks of BaseHttpRequest to attach a Q/T cookie header
 * and a signed parameter set to a request. addParams fills in qid and from, then buildSecureParams
 * has addDeviceParams add device and SDK fields. It then moves each key listed in
 * SECURE_PARAM_KEYS out of the plain map into one string, passes that through SignUtil.getDesSign
 * and EncodeUtil.encode, and stores the result as secure_url_paras. The remaining parameters are
 * sorted by key, joined, and signed with SignUtil.getSign into sign. The values come from
 * PayConfig and SdkInfo, which must already be set.
 */
package com.zentero.qcoinpay;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;
import com.zentero.framework.http.BaseHttpRequest;
import com.zentero.framework.http.HttpDataListener;
import com.zentero.framework.http.HttpResult;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.util.DeviceUtil;
import com.zentero.framework.util.EncodeUtil;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.utils.SdkInfo;
import com.zentero.qcoinpay.utils.SignUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QcoinHttpRequest extends BaseHttpRequest {

	private static final String TAG = "QcoinBaseHttpRequest";

	/**
	 * 参与加密的参数名，加密后放入secure_url_paras
	 */
	private static final String[] SECURE_PARAM_KEYS = { "imei", "imsi",
			"client_ip", "mac", "version", "isapk", "os_version",
			"phone_type", "lineNum" };

	/**
	 * Empty, so the first loop in buildSecureParams does nothing; keys added here would go into
	 * the secure string ahead of the SECURE_PARAM_KEYS entries.
	 */
	private static final String[] EXTRA_PARAM_KEYS = new String[] {};
	public static final String COOKIE_HEADER = "Cookie";
	public static final String QID_KEY = "qid";
	public static final String FROM_KEY = "from";
	public static final String SIGN_KEY = "sign";

	/**
	 * Timeouts are in milliseconds and are read in the constructor, so changing these statics
	 * affects only instances created afterwards.
	 */
	public static int CONNECT_TIMEOUT = 20000;
	public static int READ_TIMEOUT = 30000;

	private Context context;

	public QcoinHttpRequest(Context context) {
		super(context);
		setCommonParamsEnabled(true);
		// The context is kept for the device lookups in addDeviceParams and for the toast shown
		// when no qid is configured.
		this.context = context;
		this.setConnectTimeout(CONNECT_TIMEOUT);
		this.setReadTimeout(READ_TIMEOUT);
	}

	public HttpResult sendPost(String url, Map headers, RequestParams paramsObject,
			HttpDataListener dataListener) {
		// The cast throws ClassCastException if the base post returns anything other than an
		// HttpResult.
		return (HttpResult) super.post(url, headers, paramsObject, dataListener);
	}

	public HttpResult sendGet(String url, Map headers, RequestParams paramsObject,
			HttpDataListener dataListener) {
		return (HttpResult) super.get(url, headers, paramsObject, dataListener);
	}

	@Override
	protected void addHeaders(Map headers) {
		// Built from PayConfig on each call, e.g. qCookie "a" and tCookie "b" give "Q=a;T=b".
		headers.put(COOKIE_HEADER, "Q=" + PayConfig.qCookie
				+ ";T=" + PayConfig.tCookie);
	}

	@Override
	protected void addParams(RequestParams paramsObject) {
		// A qid or from already supplied by the caller is kept; only missing ones are filled in.
		if (!paramsObject.getParams().containsKey(QID_KEY)) {
			// With no qid configured, the method shows a toast, finishes every RootActivity and
			// returns before adding from, secure_url_paras or sign.
			if(TextUtils.isEmpty(PayConfig.qid)) {
				ToastUtil.show(context, ErrorMessages.getMessage(ErrorMessageKey.force_logout));
				RootActivity.finishAll();
				return;
			}
			paramsObject.put(QID_KEY, PayConfig.qid);
		}
		if (!paramsObject.getParams().containsKey(FROM_KEY)) {
			paramsObject.put(FROM_KEY, SdkInfo.from);
		}
		// If building fails, the exception is logged and secure_url_paras is sent as an empty
		// string.
		String secureParams = "";
		try {
			// buildSecureParams changes this map in place: device fields are added, and the secure
			// keys are removed from the plain parameters.
			secureParams = buildSecureParams(paramsObject.getParams());
		} catch (Exception e) {
			LogUtil.logException(TAG, "Exception", e);

		}
		paramsObject.put("secure_url_paras", secureParams);
		LogUtil.log(TAG, "secureParams = " + secureParams);
		// Signing runs after secure_url_paras is stored, so the signature covers it, but sign
		// itself is added only afterwards.
		LinkedHashMap<String, String> addParams = paramsObject.getParams();
		List<String> sortList = new ArrayList<String>(addParams.keySet());
		// Keys sort by String.compareTo, so uppercase letters come before lowercase ones.
		Collections.sort(sortList);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sortList.size(); i++) {
			String key = sortList.get(i);
			String value = addParams.get(key);
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}

			// For example, {qid=1, from=x, secure_url_paras=S} gives
			// "from=x&qid=1&secure_url_paras=S".
			sb.append(key).append('=').append(value);
			if (i != sortList.size() - 1) {
				sb.append('&');
			}
		}
		LogUtil.log(TAG, "SB addparam : " + sb.toString());
		String s = SignUtil.getSign(sb.toString());
		LogUtil.log(TAG, "STR = " + s);
		paramsObject.put(SIGN_KEY, s);
		LogUtil.log(TAG, "addparam : " + paramsObject.getParamString());
	}

	/**
	 * Each field is added only when absent from the map; device values that come back empty are
	 * skipped. imei, imsi and mac are hashed with MD5.getMD5 before being stored. app_version, qid
	 * and from are not in SECURE_PARAM_KEYS, so they stay as plain parameters.
	 */
	private void addDeviceParams(HashMap<String, String> addParams) {
		String imei = DeviceUtil.getImei(context);
		String imsi = DeviceUtil.getImsi(context);
		String clientIp = DeviceUtil.getClientIp();
		String mac = DeviceUtil.getMacAddress();
		String lineNum = DeviceUtil.getLineNumber(context);
		String phoneType = DeviceUtil.getPhoneType();
		if (!TextUtils.isEmpty(imei)
				&& !addParams.containsKey("imei")) {
			addParams.put("imei", MD5.getMD5(imei));
		}
		if (!TextUtils.isEmpty(imsi)
				&& !addParams.containsKey("imsi")) {
			addParams.put("imsi", MD5.getMD5(imsi));
		}
		if (!TextUtils.isEmpty(clientIp)
				&& !addParams.containsKey("client_ip")) {
			addParams.put("client_ip", clientIp);
		}
		if (!TextUtils.isEmpty(mac)
				&& !addParams.containsKey("mac")) {
			addParams.put("mac", MD5.getMD5(mac));
		}
		if (!TextUtils.isEmpty(lineNum)
				&& !addParams.containsKey("lineNum")) {
			addParams.put("lineNum", lineNum);
		}
		if (!TextUtils.isEmpty(phoneType)
				&& !addParams.containsKey("phone_type")) {
			addParams.put("phone_type", phoneType);
		}

		if (!addParams.containsKey("os_version")) {
			// Stores the API level as text, e.g. SDK_INT 29 becomes "29".
			addParams.put("os_version", Build.VERSION.SDK_INT
					+ "");
		}

		if (!addParams.containsKey("version")) {
			addParams.put("version", SdkInfo.version);
		}
		if (!addParams.containsKey("app_version")) {
			addParams.put("app_version",
					DeviceUtil.getAppVersion(context) + "");
		}
		if (!addParams.containsKey("isapk")) {
			addParams.put("isapk", "Y");
		}
		if(!addParams.containsKey(QID_KEY)) {
			addParams.put(QID_KEY, PayConfig.qid);
		}
		if(!addParams.containsKey(FROM_KEY)) {
			addParams.put(FROM_KEY, SdkInfo.from);
		}
	}

	/**
	 * Joins present keys in array order, e.g. only version=V and isapk=Y present gives
	 * "version=V&isapk=Y" before getDesSign and encoding.
	 */
	private String buildSecureParams(HashMap<String, String> addParams) {
		addDeviceParams(addParams);
		StringBuilder paramsBuilder = new StringBuilder();
		for (int i = 0; i < EXTRA_PARAM_KEYS.length; i++) {
			if (addParams.containsKey(EXTRA_PARAM_KEYS[i])) {
				paramsBuilder
						.append(EXTRA_PARAM_KEYS[i] + "="
								+ addParams.get(EXTRA_PARAM_KEYS[i]) + "&");
				addParams.remove(EXTRA_PARAM_KEYS[i]);
			}
		}
		for (int i = 0; i < SECURE_PARAM_KEYS.length; i++) {
			if (addParams.containsKey(SECURE_PARAM_KEYS[i])) {
				paramsBuilder.append(SECURE_PARAM_KEYS[i] + "="
						+ addParams.get(SECURE_PARAM_KEYS[i]) + "&");
				addParams.remove(SECURE_PARAM_KEYS[i]);
			}
		}
		// Drops the trailing '&'; the guard covers the case where no secure key was present and
		// the builder is empty.
		if (paramsBuilder.length() > 0) {
			paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
		}
		return EncodeUtil.encode(SignUtil.getDesSign(paramsBuilder
				.toString()));
	}

	@Override
	public Object get(String url, Map headers, RequestParams paramsObject,
			HttpDataListener dataListener) {
		return sendGet(url, headers, paramsObject, dataListener);
	}

	/**
	 * Delegates to sendPost, which calls super.post, so this override does not recurse.
	 */
	@Override
	public Object post(String url, Map headers, RequestParams paramsObject,
			HttpDataListener dataListener) {
		return sendPost(url, headers, paramsObject, dataListener);
	}
}
