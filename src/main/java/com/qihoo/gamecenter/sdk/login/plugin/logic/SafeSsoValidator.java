package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.Context;
import android.content.Intent;

/**
 * Whether an installed security app offers its account service: a broadcast receiver for
 * ACTION_QT_REQUEST that answers with the account signed in there and its QT.
 */
public final class SafeSsoValidator {

    public static final String ACTION_QT_REQUEST = "com.qihoo.gamecenter.sdk.action.QT_REQUEST";

    /** The account service's answer: errno 0 with the account and its QT. */
    public interface SafeSsoCallback {
        void onQtResult(int errNo, String account, String qt);
    }

    private SafeSsoValidator() {
    }

    public static boolean checkValidService(Context context) {
        return !context.getPackageManager().queryBroadcastReceivers(new Intent(ACTION_QT_REQUEST), 0).isEmpty();
    }
}
