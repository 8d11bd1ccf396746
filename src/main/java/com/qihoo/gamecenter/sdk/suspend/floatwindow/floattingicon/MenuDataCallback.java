/*
 * Callback interface that delivers a loaded menu item list, an error description and float info
 * together in one call.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import java.util.List;

import com.qihoo.gamecenter.sdk.suspend.error.ErrorInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.model.FloatInfo;

public interface MenuDataCallback
{
	public void onResult(List result, ErrorInfo errorInfo, FloatInfo info);
}
