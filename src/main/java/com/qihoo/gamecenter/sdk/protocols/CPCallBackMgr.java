/*
 * Holds a single process-wide MatrixCallBack in a static field; the getter returns null until some
 * caller sets one.
 */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {

	private static MatrixCallBack sMatrixCallBack = null;

	public interface	MatrixCallBack {
		void execute(final Context ctx, int funcType, final String str);
	}

	public static MatrixCallBack getMatrixCallBack() {
		return sMatrixCallBack;
	}

	public static void setMatrixCallBack(MatrixCallBack sMatrixCallBack) {
		CPCallBackMgr.sMatrixCallBack = sMatrixCallBack;
	}
}
