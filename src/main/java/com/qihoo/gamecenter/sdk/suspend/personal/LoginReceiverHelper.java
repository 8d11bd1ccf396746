package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the SDK's login broadcast: action "&lt;package&gt;.login_state" with the boolean
 * extra "login_success".
 */
public final class LoginReceiverHelper {

    private LoginReceiverHelper() {
    }

    public static String action(Context context) {
        return context.getPackageName() + ".login_state";
    }

    /** Tells the listeners that a sign-in succeeded (true) or the account signed out (false). */
    public static void send(Context context, boolean success) {
        context.sendBroadcast(new Intent(action(context)).putExtra("login_success", success));
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(action(context)));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
