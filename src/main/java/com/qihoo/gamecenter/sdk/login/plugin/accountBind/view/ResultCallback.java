/*
 * Callback through which the SMS code view reports an outcome.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import java.util.Map;

public interface ResultCallback {
	void onResult(int type, int resultCode, Map data);
}
