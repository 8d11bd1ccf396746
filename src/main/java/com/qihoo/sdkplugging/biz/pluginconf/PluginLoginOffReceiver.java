/*
 * Builds one action from the package name, used both by register for the filter and by onReceive
 * to match intents, so the broadcast is tied to this app. register must run before the log-off
 * broadcast can be heard.
 */
package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * Hears that the account logged off (the broadcast action is the package name followed by
 * ".action_plugin_login_off") and tells every working plugin.
 */
public class PluginLoginOffReceiver extends BroadcastReceiver {
    public static final String ACTION_SUFFIX = ".action_plugin_login_off";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && (context.getPackageName() + ACTION_SUFFIX).equals(intent.getAction())) {
            ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(false);
        }
    }

    public static void register(Context ctx, PluginLoginOffReceiver receiver) {
        IntentFilter filter = new IntentFilter(ctx.getPackageName() + ACTION_SUFFIX);
        // From Android 13 (API 33) a dynamic receiver can be marked not exported, which keeps
        // broadcasts from other apps from reaching it.
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }
}
