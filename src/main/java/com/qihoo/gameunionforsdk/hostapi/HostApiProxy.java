/*
 * Gives the jump engine two host services through one shared instance. One is a blocking form POST
 * that returns the answer body. The other is debug logging that joins its parts into one message.
 */
package com.qihoo.gameunionforsdk.hostapi;

import android.content.Context;
import android.util.Log;

import com.qihoo.network.HttpUtils;
import com.qihoo.network.http.callback.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** 详情：宿主（SDK）提供给跳转引擎的网络与日志 */
public class HostApiProxy {

	private static final HostApiProxy INSTANCE = new HostApiProxy();

	public static HostApiProxy getInstance() {
		return INSTANCE;
	}

	/** Posts the parameters as a form; the answer, or null when none came. */
	public String httpPost(Context context, String url, Map params) {
		StringBuilder form = new StringBuilder();
		try {
			for (Object o : params.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				// Each pair after the first is preceded by '&', giving for example a=1&b=2, in the
				// map's iteration order. Keys and values are URL-encoded as UTF-8, and a null
				// becomes the text "null".
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		// HttpUtils.request runs on the calling thread and blocks until it gets an answer or a
		// timeout.
		HttpResponse response = HttpUtils.request("POST", url, null,
				form.toString().getBytes(StandardCharsets.UTF_8));
		// Null when the request failed or the server answered anything but 200.
		return response == null ? null : response.body;
	}

	public void logD(String tag, Object[] parts) {
		StringBuilder text = new StringBuilder();
		for (Object part : parts) {
			text.append(part);
		}
		Log.d(tag, text.toString());
	}
}
