package com.qihoo.sdk.ureport;

import android.content.Context;

import java.util.Map;

public class QHUReport {

	/**
	 * Reports an event together with its data.
	 *
	 * @param context The context to report from.
	 * @param action The event name.
	 * @param params The event data.
	 */
	public static void event(Context context, String action, Map params) {

		ReportUploader.report(context, action, params);
	}

}
