/*
 * Copies a string to the system clipboard, picking the clipboard class by API level, and returns
 * true on success or false after logging any error.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class ClipboardSharer {	
	
	@SuppressLint("NewApi")
	public static boolean copyToClipboard(Context context, String shareContent) {
		try {
			int sdkVersion = Build.VERSION.SDK_INT;
			// From API 11 the android.content ClipboardManager is used. Older devices get the
			// android.text one from the same service name.
			if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);	
				clipboard.setText(shareContent);		
			} else {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(shareContent);		
			}
			
			return true;
		} catch (Throwable th) {
			SupportLog.error("ClipBoardSharer", "send to clipboard error!", th);
			th.printStackTrace();
		}
		
		// Reached only when the copy threw, for example when the service lookup returned null on
		// either branch.
		return false;
	}

}
