/*
 * Turns one event map into a compressed Base64 payload and skips it when it matches the last
 * payload saved in SharedPreferences; otherwise it uploads the payload with a signed GET request.
 * Before uploading, report first calls a config endpoint (tag "check") when no delay_time is
 * stored or the stored one is at least an hour old. That call fetches a list of server IPs and
 * stores it, and the check callback then calls sendUpload whatever the outcome. The upload
 * callback decrypts the reply with uploadKey; a nonzero errno, unparsable reply or non-200 status
 * moves ur_url_cur to the next stored IP and retries through handler message 100. State shared
 * across calls lives in static fields and in the "config" preferences.
 */
package com.qihoo.sdk.ureport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportUploader {

	/**
	 * Set by every report call. The callback and sendUpload read preferences through this context,
	 * so report must run before either of them.
	 */
	private static Context appContext;

	/**
	 * Rebuilt on the main looper by every report call. Message 100 re-runs sendUpload and serves
	 * as the retry path.
	 */
	private static Handler handler;

	/**
	 * Each key is overwritten by the latest buildSignedUrl or buildCheckUrl call. The callback
	 * decrypts a reply with whichever key was set last.
	 */
	private static String uploadKey;
	private static String checkKey;

	/**
	 * The Base64 payload chosen by isDataUnchanged. It stays set, so handler retries resend the
	 * same data.
	 */
	private static String uploadData;

	/**
	 * Runs on the main thread, because CallbackTask posts onPostExecute there, so all preference
	 * writes below happen on that thread.
	 */
	private static HttpClient.ResponseCallback responseCallback = new HttpClient.ResponseCallback() {
		public final void onSuccess(HttpResponse response, String tag) {
			if ("upload".equals(tag)) {
				if (response.getStatusCode() == 200) {

					String body = response.getBody();
					new StringBuilder("result = ").append(body);

					body = CryptoUtil.decrypt(body, uploadKey);
					new StringBuilder("encode result = ").append(body);

					try {
						JSONObject json = new JSONObject(body);
						int errno = json.getInt("errno");
						// Retry rotation: ur_ips_cur is an index into the stored ur_ips array, and
						// ur_ips_max is that array's length. Example with 3 IPs and cur 1: cur
						// becomes 2, the URL switches to the IP at index 1, and the upload retries
						// at once. When cur reaches 3, it resets to 0, the URL returns to the
						// default host, and the retry waits 30 seconds.
						if (errno != 0) {
							Log.i("UPE", "upload error , errno = " + errno);
							String cip_xx = UrlHttpClient.getString2(appContext, "ur_ips_cur");
							if (!TextUtils.isEmpty(cip_xx)) {
								Long cu_cx = Long.parseLong(cip_xx);
								new StringBuilder("ip cu get = ").append(cu_cx);
								String ip_ms = UrlHttpClient.getString2(appContext, "ur_ips_max");
								if (!TextUtils.isEmpty(ip_ms)) {
									Long mx_cx = Long.parseLong(ip_ms);
									new StringBuilder("ip mx get = ").append(mx_cx);
									if (cu_cx >= mx_cx) {
										UrlHttpClient.putString(appContext, "ur_ips_cur", "0");
										UrlHttpClient.putString(appContext, "ur_url_cur", "http://stats.example/7/role/rolerecord");
										handler.sendEmptyMessageDelayed(100, 1000 * 30);
									} else {
										Long nextIndex = cu_cx + 1;
										UrlHttpClient.putString(appContext, "ur_ips_cur", String.valueOf(nextIndex));
										String ips = UrlHttpClient.getString2(appContext, "ur_ips");
										try {
											JSONArray ipArr = new JSONArray(ips);
											if (cu_cx >= 0) {
												// An out-of-range index or an unparsable list throws
												// JSONException. The catch below swallows it, so the
												// immediate retry still goes out with the previous
												// URL.
												String ip = ipArr.get(cu_cx.intValue()).toString();
												new StringBuilder("ip cip index = ").append(cu_cx);
												new StringBuilder("ip cip = ").append(ip);
												if (!TextUtils.isEmpty(ip)) {
													UrlHttpClient.putString(appContext, "ur_url_cur", "http://" + ip + "/7/role/rolerecord");
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Retries at once with the newly chosen URL.
										handler.sendEmptyMessage(100);
									}
								} else {
									handler.sendEmptyMessageDelayed(100, 1000 * 30);
								}
							} else {
								// No index is stored, which means no check has succeeded yet, so
								// the same URL is retried after 30 seconds.
								handler.sendEmptyMessageDelayed(100, 1000 * 30);
							}
						} else {
							Log.i("UPE", "upload success");
							// Blanking DLST1 and DLST2 means the next report with identical data
							// is treated as unchanged and not sent.
							clearCachedState();
						}

					} catch (JSONException e) {
						// A reply that does not decrypt to valid JSON gets the same rotation and
						// retry as a nonzero errno.
						e.printStackTrace();
						Log.i("UPE", "upload error , msg = " + e.getLocalizedMessage());
						String cip_xx = UrlHttpClient.getString2(appContext, "ur_ips_cur");

						if (!TextUtils.isEmpty(cip_xx)) {
							Long cu_cx = Long.parseLong(cip_xx);
							new StringBuilder("ip cu get = ").append(cu_cx);
							String ip_ms = UrlHttpClient.getString2(appContext, "ur_ips_max");
							if (!TextUtils.isEmpty(ip_ms)) {
								Long mx_cx = Long.parseLong(ip_ms);
								new StringBuilder("ip mx get = ").append(mx_cx);
								if (cu_cx >= mx_cx) {
									UrlHttpClient.putString(appContext, "ur_ips_cur", "0");
									UrlHttpClient.putString(appContext, "ur_url_cur", "http://stats.example/7/role/rolerecord");
									handler.sendEmptyMessageDelayed(100, 1000 * 30);
								} else {
									Long nextIndex = cu_cx + 1;
									UrlHttpClient.putString(appContext, "ur_ips_cur", String.valueOf(nextIndex));
									String ips = UrlHttpClient.getString2(appContext, "ur_ips");
									try {
										JSONArray ipArr = new JSONArray(ips);
										if (cu_cx >= 0) {
											String ip = ipArr.get(cu_cx.intValue()).toString();
											new StringBuilder("ip cip index = ").append(cu_cx);
											new StringBuilder("ip cip = ").append(ip);
											if (!TextUtils.isEmpty(ip)) {
												UrlHttpClient.putString(appContext, "ur_url_cur", "http://" + ip + "/7/role/rolerecord");
											}
										}
									} catch (JSONException e2) {
										e2.printStackTrace();
									}
									handler.sendEmptyMessage(100);
								}
							} else {
								handler.sendEmptyMessageDelayed(100, 1000 * 30);
							}
						} else {
							handler.sendEmptyMessageDelayed(100, 1000 * 30);
						}
					}
				} else {
					// A non-200 status also gets the same IP rotation and retry.
					Log.i("UPE", "upload error, response.getStatusCode() = " + response.getStatusCode());
					String cip_xx = UrlHttpClient.getString2(appContext, "ur_ips_cur");
					if (!TextUtils.isEmpty(cip_xx)) {
						Long cu_cx = Long.parseLong(cip_xx);
						new StringBuilder("ip cu get = ").append(cu_cx);
						String ip_ms = UrlHttpClient.getString2(appContext, "ur_ips_max");
						if (!TextUtils.isEmpty(ip_ms)) {
							Long mx_cx = Long.parseLong(ip_ms);
							new StringBuilder("ip mx get = ").append(mx_cx);
							if (cu_cx >= mx_cx) {
								UrlHttpClient.putString(appContext, "ur_ips_cur", "0");
								UrlHttpClient.putString(appContext, "ur_url_cur", "http://stats.example/7/role/rolerecord");
								handler.sendEmptyMessageDelayed(100, 1000 * 30);
							} else {
								Long nextIndex = cu_cx + 1;
								UrlHttpClient.putString(appContext, "ur_ips_cur", String.valueOf(nextIndex));
								String ips = UrlHttpClient.getString2(appContext, "ur_ips");
								try {
									JSONArray ipArr = new JSONArray(ips);
									if (cu_cx >= 0) {
										String ip = ipArr.get(cu_cx.intValue()).toString();
										new StringBuilder("ip cip index = ").append(cu_cx);
										new StringBuilder("ip cip = ").append(ip);
										if (!TextUtils.isEmpty(ip)) {
											UrlHttpClient.putString(appContext, "ur_url_cur", "http://" + ip + "/7/role/rolerecord");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(100);
							}
						} else {
							handler.sendEmptyMessageDelayed(100, 1000 * 30);
						}
					} else {
						handler.sendEmptyMessageDelayed(100, 1000 * 30);
					}
				}
			} else if ("check".equals(tag)) {
				if (response.getStatusCode() == 200) {

					String body = response.getBody();
					new StringBuilder("result check = ").append(body);

					// Check replies are decrypted with checkKey, which buildCheckUrl set for this
					// request.
					body = CryptoUtil.decrypt(body, checkKey);
					new StringBuilder("encode result check = ").append(body);

					try {
						JSONObject json = new JSONObject(body);

						int errno = json.getInt("errno");

						if (errno == 0) {
							JSONObject data = json.getJSONObject("data");
							JSONObject hosts = data.getJSONObject("hosts");
							// A nonempty list replaces the stored IPs, resets the index to 0 and
							// the URL to the default host, and records the current time as
							// delay_time, so report skips the check for the next hour. On a
							// nonzero errno or a JSON error nothing is stored, so the next report
							// checks again.
							JSONArray ips = hosts.getJSONArray("next.gamebox.360.cn");
							new StringBuilder("ips = ").append(ips.toString());
							if (ips != null && ips.length() > 0) {
								String ip_xx = ips.toString();
								int ip_ms = ips.length();
								UrlHttpClient.putString(appContext, "delay_time", String.valueOf(System.currentTimeMillis()));
								new StringBuilder("ip DELAY_TIME save = ").append(String.valueOf(System.currentTimeMillis()));
								UrlHttpClient.putString(appContext, "ur_ips", ip_xx);
								new StringBuilder("ip IPS save = ").append(ip_xx);
								UrlHttpClient.putString(appContext, "ur_ips_max", String.valueOf(ip_ms));
								new StringBuilder("ip IPS_MAX save = ").append(String.valueOf(ip_ms));
								UrlHttpClient.putString(appContext, "ur_ips_cur", "0");
								UrlHttpClient.putString(appContext, "ur_url_cur", "http://stats.example/7/role/rolerecord");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The upload goes ahead with whatever URL is currently stored, whether or not the
				// check worked.
				sendUpload();
			}
		}

		public final void onFailure(HttpResponse response, String tag) {
			if ("upload".equals(tag)) {
				Log.i("UPE", "upload error ,msg = " + response.getErrorMessage());
				// Any response that UrlHttpClient did not mark as 200 lands here. It retries the
				// same URL after 10 seconds, without rotating.
				handler.sendEmptyMessageDelayed(100, 1000 * 10);
			} else if ("check".equals(tag)) {
				new StringBuilder("check ip error ,msg = ").append(response.getErrorMessage());
				// A failed check still lets the upload proceed.
				sendUpload();
			}
		}
	};

	/**
	 * Signs uploadData against the stored current URL, or the default host when none is stored,
	 * and sends it. Every call creates a fresh UrlHttpClient.
	 */
	private static void sendUpload() {

		new StringBuilder("upload data is ").append(uploadData);

		String cu_cu = UrlHttpClient.getString2(appContext, "ur_url_cur");
		if (TextUtils.isEmpty(cu_cu)) {
			cu_cu = "http://stats.example/7/role/rolerecord";
		}
		String realUrl = buildSignedUrl(uploadData, cu_cu);

		new StringBuilder("realUrl = ").append(realUrl);

		HttpClient client = new UrlHttpClient();
		client.send("upload", realUrl, null, responseCallback);

		Map<String, String> map = new HashMap<String, String>();

	}

	/**
	 * Blanking both markers keeps the resend branch of isDataUnchanged from firing until they are
	 * set to non-empty values again.
	 */
	private static void clearCachedState() {
		UrlHttpClient.putString(appContext, "DLST1", "");
		UrlHttpClient.putString(appContext, "DLST2", "");
	}

	/**
	 * Must be the first entry point, because it sets appContext and handler for the callbacks and
	 * sendUpload. It mutates the caller's map by adding eventname and device.
	 */
	public static void report(Context context, String action, Map params) {

		appContext = context;

		// The handler is rebuilt even when params is null and the method then returns early.
		handler = new Handler(appContext.getMainLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {
					case 100: {
						sendUpload();
						break;
					}
				}
			}
		};

		if(params == null) {
			Log.e("UPE", "upload error, map is null");
			return;
		}

		// 添加eventname字段
		params.put("eventname", action);

		// device json 格式
		String m1 = DeviceInfo.getHashedImei(appContext);
		String m3 = DeviceInfo.getDeviceId2(appContext);
		new StringBuilder("m3 ＝ ").append(m3);
		String packageName = appContext.getPackageName();
		String ver = "180";
		JSONObject json = new JSONObject();
		try {
			json.put("m1", m1);
			json.put("m3", m3);
			json.put("package", packageName);
			json.put("sys", "android");
			json.put("ver", ver);
			// 版本名称和版本号
			PackageInfo pInfo = null;

			// If the package lookup throws, device keeps only the fields added so far: vercode,
			// vername, appid and appkey are all skipped.
			pInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);

			String vercode = pInfo.versionCode + "";
			json.put("vercode", vercode);

			String vername = pInfo.versionName;
			json.put("vername", vername);

			// appid and appkey are copied into device and also stay in the top-level map.
			if (params.containsKey("appid")) {
				json.put("appid", params.get("appid"));
			}

			if (params.containsKey("appkey")) {
				json.put("appkey", params.get("appkey"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The device value is a JSONObject, so mapToJson nests it as an object and does not store
		// it as a string.
		params.put("device", json);

		// isDataUnchanged also sets uploadData and DK, so it must run before any sendUpload.
		boolean needCancelUpload = isDataUnchanged(params);

		if (!needCancelUpload) {
			Log.i("UPE", "upload start");
			String dt = UrlHttpClient.getString2(appContext, "delay_time");
			if (!TextUtils.isEmpty(dt)) {
				Long x_dt = Long.parseLong(dt);
				// Example: a delay_time stored two hours ago gives cha = 7,200,000 ms, which is at
				// least 3,600,000, so a check runs first. One stored ten minutes ago leads
				// straight to the upload.
				Long cha = System.currentTimeMillis() - x_dt;
				new StringBuilder("cha = ").append(cha);
				if (cha >= 3600 * 1000) {
					String url = buildCheckUrl();
					HttpClient client = new UrlHttpClient();
					client.send("check", url, null, responseCallback);
				} else {
					sendUpload();
				}
			} else {
				String url = buildCheckUrl();
				HttpClient client = new UrlHttpClient();
				client.send("check", url, null, responseCallback);
			}
		} else {
			Log.i("UPE", "data is no change");
			Log.i("UPE", "upload is stop");
		}
	}

	/**
	 * @param map 要上传的数据
	 * @return 当前数据与上次上传的数据相同时返回 true
	 */
	private static boolean isDataUnchanged(Map map) {
		// The comparison key is the compressed event JSON encoded with Base64 flag 2. Because
		// eventname and device are part of the map, a change in either counts as new data.
		boolean dataHasNotChanged = false;
		// 本次要上传的json
		String newJsonStr = UrlHttpClient.mapToJson(map);
		// 打印原始json串数据参数。
		new StringBuilder("new json is ").append(newJsonStr);
		byte[] newJsonBytes = CryptoUtil.compress(newJsonStr);
		String newkeyStr = new String(Base64Codec.encode(newJsonBytes, 2));

		// An empty DK means no payload has been stored yet, so the data is always uploaded and
		// stored as DK.
		String dk = UrlHttpClient.getString2(appContext, "DK");

		if (TextUtils.isEmpty(dk)) {
			new StringBuilder("incremental json is ").append(newJsonStr);
			clearCachedState();
			// uploadData holds the same compressed bytes re-encoded with flag 0 in place of flag
			// 2.
			uploadData = new String(Base64Codec.encode(Base64Codec.decode(newkeyStr.getBytes(), 2), 0));
			UrlHttpClient.putString(appContext, "DK", newkeyStr);
		} else if (!TextUtils.isEmpty(dk) && !newkeyStr.equals(dk)) {  //与上一份不一致
			clearCachedState();

			try {
				// The decompressed old payload goes only into a log string. The upload uses the
				// new payload whether or not the decompression throws.
				byte[] x_byte = Base64Codec.decode(dk.getBytes(), 2);
				String oldkeyStr = new String(CryptoUtil.decompress(x_byte));
				new StringBuilder("old json is ").append(oldkeyStr);

				uploadData = new String(Base64Codec.encode(Base64Codec.decode(newkeyStr.getBytes(), 2), 0));
			} catch (IOException e) {
				new StringBuilder("incremental json is ").append(newJsonStr);
				uploadData = new String(Base64Codec.encode(Base64Codec.decode(newkeyStr.getBytes(), 2), 0));
				e.printStackTrace();
			}
			UrlHttpClient.putString(appContext, "DK", newkeyStr);
		} else if (!TextUtils.isEmpty(dk) && !TextUtils.isEmpty(UrlHttpClient.getString2(appContext, "DLST1"))
				&& !TextUtils.isEmpty(UrlHttpClient.getString2(appContext, "DLST2"))) {
			// DLST1,2 都不为空时，重新上传已保存的数据
			clearCachedState();
			// Resend branch: the data matches DK but both markers are set, so the stored payload
			// is uploaded again and the markers are cleared.
			uploadData = new String(Base64Codec.encode(Base64Codec.decode(dk.getBytes(), 2), 0));
		} else {
			// 与上一份一致
			dataHasNotChanged = true;
		}

		return dataHasNotChanged;
	}

	/**
	 * Builds the config URL. Its key comes from path + "|" + jdata, where jdata is the first 10
	 * digits of the current epoch milliseconds, and the signed params are v and jdata.
	 */
	private static String buildCheckUrl() {
		Map<String, String> order = new HashMap<String, String>();

		order.put("v", "48501");

		// If the URL fails to parse, the path stays empty and the key is derived from "|" + jdata
		// alone.
		URL url = null;
		try {
			url = new URL("http://stats.example/7/message/netcfg");
		} catch (Exception e) {
		}
		String path_cc = "";
		if (url != null) {
			path_cc = url.getPath();
		}
		new StringBuilder("path check = ").append(path_cc);

		String jdata = String.valueOf(System.currentTimeMillis());
		// Example: 1234567890123 ms becomes jdata "1234567890", which is whole seconds. A string
		// shorter than 10 digits is used as is.
		if (jdata != null && jdata.length() >= 10) {
			jdata = jdata.substring(0, 10);
		}

		new StringBuilder("jdata check = ").append(jdata);

		checkKey = CryptoUtil.deriveKey(path_cc + "|" + jdata);
		new StringBuilder("desCheckKey = ").append(checkKey);

		order.put("jdata", jdata);

		List params = new ArrayList();
		Set<String> orderset = order.keySet();
		// HashMap gives no key order, so the order in which the parameters are added follows the
		// map's iteration order.
		for (String key : orderset) {
			CryptoUtil.addParam(params, key, order.get(key));
		}

		String ask = CryptoUtil.buildUrl("http://stats.example/7/message/netcfg", params, null, null, checkKey);

		return ask;
	}

	/**
	 * 构建带签名的url
	 *
	 * @param uploadParams 参数json
	 * @param actionUrl    服务器url
	 * @return 签名后的url，可用于访问网络
	 */
	private static String buildSignedUrl(String uploadParams, String actionUrl) {
		// 签名参数
		Map<String, String> order = new HashMap<String, String>();

		order.put("role", uploadParams);

		new StringBuilder("httpUrl = ").append(actionUrl);

		URL url = null;
		try {
			url = new URL(actionUrl);
		} catch (Exception e) {
		}
		String path_a = "";
		if (url != null) {
			path_a = url.getPath();
		}
		new StringBuilder("path = ").append(path_a);

		String jdata = String.valueOf(System.currentTimeMillis());
		if(jdata != null && jdata.length() >= 10) {
			jdata = jdata.substring(0, 10);
		}

		new StringBuilder("jdata = ").append(jdata);

		uploadKey = CryptoUtil.deriveKey(path_a + "|" + jdata);
		new StringBuilder("desKey = ").append(uploadKey);

		order.put("jdata", jdata);

		List params = new ArrayList();
		Set<String> orderset = order.keySet();
		for (String key : orderset) {
			CryptoUtil.addParam(params, key, order.get(key));
		}

		return CryptoUtil.buildUrl(actionUrl, params, null, null, uploadKey);
	}
}
