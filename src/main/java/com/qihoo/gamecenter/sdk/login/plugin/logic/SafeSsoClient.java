package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the security app's account service for its signed-in account and QT: an ordered broadcast
 * whose result extras ("errno", "account", "qt") the service fills; no answer is errno -1.
 */
public final class SafeSsoClient {

    private SafeSsoClient() {
    }

    public static void requestQt(Activity activity, final SafeSsoValidator.SafeSsoCallback callback) {
        activity.sendOrderedBroadcast(new Intent(SafeSsoValidator.ACTION_QT_REQUEST), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle extras = getResultExtras(false);
                        if (extras == null) {
                            callback.onQtResult(-1, null, null);
                        } else {
                            callback.onQtResult(extras.getInt("errno", -1), extras.getString("account"),
                                    extras.getString("qt"));
                        }
                    }
                }, null, Activity.RESULT_OK, null, null);
    }
}
