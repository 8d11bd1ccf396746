/*
 * Parses a JSON array of jump options into Transfer objects and asks TransferSelector for the
 * first usable one. Type 1 is launched with an explicit component intent and type 2 with the
 * package's launch intent, both with extras filled from the Param list. When no option is usable
 * or selection throws, the URL is opened in a container activity instead. dotransferForSdk also
 * starts a background POST of DoPoint parameters through HostApiProxy and does not wait for it.
 * Launch failures are caught and ignored.
 */
package com.qihoo.gameunionforsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gameunionforsdk.hostapi.HostApiProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情：跳转引擎，集调度分流和用"引擎+参数+策略"实现
 */
public class TransferEngine {
	/**
	 * 目标页面通过startActivity跳转
	 */
	public final static int DOTRANSFERTYPE_1 = 1;
	/**
	 * 原生应用页面，通过拉起进程跳转
	 */
	public final static int DOTRANSFERTYPE_2 = 2;
	/**
	 * 简单webview跳转
	 */
	public final static int DOTRANSFERTYPE_3 = 3;

	/*
	 * 简单网页
	 */
	public final static String WEBVIEW_CONTAINER_ACTIVIY_CLSNAME = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
	/*
	 * url
	 */
	public final static String EXTRA_PAGE_URL = "page_url";
	/*
	 * 启动的activity 是否以横屏启动
	 */
	public final static String IS_SCREEN_ORIENTATION_LANDSCAPE = "screen_orientation";
	/*
	 * 是否是调用程序中SDK
	 */
	public final static String IS_IN_SDK_CALL = "is_in_sdk_call";

	// 功能代号
	public static final String FUNCTION_CODE = "function_code";
	// 功能，论坛
	public static final int FUNC_CODE_BBS = 2049;

	/**
	 * 详情：引擎跳转方式一，单发intent启动指定activity
	 */
	public static void dotransferByIntenter(Context context, Transfer t) {
		try {
			Intent intent = new Intent(t.getIntent());
			// Pins the target to the parsed packageName and componentName, so only that activity
			// can receive the intent.
			intent.setComponent(new ComponentName(t.getPackageName(), t
					.getComponentName()));
			// NEW_TASK lets the start succeed from a non-Activity context, which otherwise throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent = fillIntent(context, t.getTransferParams(), intent);
			context.startActivity(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * 详情：引擎跳转方式二，通过外部包启动
	 */
	public static void dotransferByPackage(Context context, Transfer t) {
		try {
			// getLaunchIntentForPackage returns null when the package has no launcher entry; the
			// resulting exception is caught and nothing starts.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(
					t.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent = fillIntent(context, t.getTransferParams(), intent);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 详情：引擎重要参数填入intent中
	 */
	private static Intent fillIntent(Context context, List l, Intent intent) {
		// Each Param becomes an extra of its declared type, and types other than 1 to 3 are
		// skipped. A STANCEVALUES entry whose object doesn't match the type makes the cast throw,
		// and the caller's catch then abandons the launch.
		for (int i = 0; i < l.size(); i++) {
			Param p = (Param) l.get(i);
			if (p.getType() == Param.TYPE_STRING) {
				intent.putExtra(p.getKey(), (String) p.getValue());
			}
			if (p.getType() == Param.TYPE_INTEGER) {
				intent.putExtra(p.getKey(), (Integer) p.getValue());
			}
			if (p.getType() == Param.TYPE_BOOLEAN) {
				intent.putExtra(p.getKey(), (Boolean) p.getValue());
			}
		}
		return intent;
	}

	/**
	 * 详情：分流，没有可用的跳转时打开网页
	 */
	public static void dotransfer(Context context, List l, String url) {

		Transfer t = null;

		// select throws when the list is null, which happens after a failed parse. It is caught so
		// that t stays null and the web page is opened.
		try {
			t = TransferSelector.select(context, l);
		} catch (Exception e) {
		}

		if (t == null) {
			JumpToSimpleWebView(context, url);
		} else {
			int type = t.getType();
			// Any other type, including 3, launches nothing here and gets no web fallback.
			if (DOTRANSFERTYPE_1 == type) {
				// 启动某一页面
				dotransferByIntenter(context, t);
			} else if (DOTRANSFERTYPE_2 == type) {
				// 拉起某一活动
				dotransferByPackage(context, t);
			}
		}
	}

	/**
	 * 详情：打开SimpleWebView界面
	 */
	public static void JumpToSimpleWebView(Context context, String url) {
		try {
			// A null or empty URL opens nothing.
			if (!TextUtils.isEmpty(url)) {
				// The form with "&" is removed first. "a?x=1&from=dtchajian" becomes "a?x=1",
				// while "a?from=dtchajian" becomes "a?". The reverse order would leave a stray
				// "&".
				url = url.replace("&from=dtchajian", "");
				url = url.replace("from=dtchajian", "");
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(FUNCTION_CODE, FUNC_CODE_BBS);
				intent.putExtra(IS_IN_SDK_CALL, true);
				intent.putExtra(EXTRA_PAGE_URL, url);
				// The container class is looked up in the calling context's own package.
				intent.setClassName(context,
						WEBVIEW_CONTAINER_ACTIVIY_CLSNAME);
				// True only when the current configuration is landscape.
				intent.putExtra(
						IS_SCREEN_ORIENTATION_LANDSCAPE,
						(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
				context.startActivity(intent);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 详情：填写静态命令值。
	 */
	public static void intStance(Map m) {
		// Takes effect for every later Param.getValue call; a null map would make getValue throw.
		Param.STANCEVALUES = m;
	}

	public static void dotransferForSdk(final Context context, String url,
			String info) {
		// The POST runs on its own thread and its response is only logged, so the jump below
		// proceeds at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = HostApiProxy.getInstance().httpPost(context,
						DoPoint.getUrl(), DoPoint.checkDAUParam(context));
				HostApiProxy.getInstance().logD("SimpleWebView",
						new Object[] { "dopoint res: ", res });
			}
		}).start();

		// Malformed info yields null here, which ends in the web fallback.
		List l = parsetransfer(info);
		dotransfer(context, l, url);
	}

	/**
	 * 详情：解析跳转引擎
	 */
	private static List parsetransfer(String in) {

		List ls = null;
		try {
			JSONArray array = new JSONArray(in);
			ls = new ArrayList();

			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Transfer t = new Transfer();

				if (obj.has("enable")) {
					t.setEnable(obj.optBoolean("enable"));
				}

				if (obj.has("type")) {
					t.setType(obj.optInt("type"));
				}

				if (obj.has("componentName")) {
					t.setComponentName(obj.optString("componentName"));
				}

				if (obj.has("packageName")) {
					t.setPackageName(obj.optString("packageName"));
				}

				if (obj.has("intent")) {
					t.setIntent(obj.optString("intent"));
				}

				if (obj.has("transferParams")) {
					// 参数
					JSONArray param_array = obj.getJSONArray("transferParams");
					List ts = new ArrayList<Param>();

					for (int j = 0; j < param_array.length(); j++) {

						String kv = param_array.getString(j);

						Param p = new Param();

						// Entries without "$" are dropped. split takes a regex, so "$" is escaped.
						// "uid$@qid$1" gives key uid, value @qid and type 1. A missing type part
						// is caught and leaves type 1, but "key$" has no value part, which aborts
						// the whole parse.
						if (kv != null && kv.contains("$")) {
							String[] pr = kv.split("\\$");
							p.setKey(pr[0]);
							p.setValue(pr[1]);
							try {
								p.setType(Integer.valueOf(pr[2]));
							} catch (Exception e) {
							}
							ts.add(p);
						}
					}
					t.setTransferParams(ts);
				}

				if (obj.has("ranges")) {
					// 解析版本范围
					JSONArray r_array = obj.getJSONArray("ranges");
					List rs = new ArrayList<Range>();
					for (int j = 0; j < r_array.length(); j++) {
						String rj = r_array.getString(j);

						Range r = new Range();

						if (rj != null && rj.contains("_")) {
							// "100_200" gives valley 100 and peak 200. A non-numeric part aborts
							// the whole parse.
							String[] pr = rj.split("_");
							r.setValley(Integer.valueOf(pr[0]));
							r.setPeak(Integer.valueOf(pr[1]));
							rs.add(r);
						}
					}
					t.setRanges(rs);
				}
				ls.add(t);
			}

		} catch (Exception e) {
			// Any failure discards everything parsed so far, and null is returned.
			e.printStackTrace();
			ls = null;
		}
		return ls;

	}
}
