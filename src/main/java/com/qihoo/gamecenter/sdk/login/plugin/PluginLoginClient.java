package com.qihoo.gamecenter.sdk.login.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLauncher;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginReceiverHelper;

/**
 * The login requests that the plugin hands to the host. A login keeps its intent and callback as
 * the pending relogin, which a third-party authorisation (WeChat, QQ, Weibo) starts again with
 * its credentials; logout (265) signs the account out.
 */
public class PluginLoginClient {

    public static Intent reloginIntent;
    public static IDispatcherCallback reloginCallback;

    public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        if (functionCode == 265) {
            AccountHelper.clearData();
            LoginReceiverHelper.send(context, false);
            reloginIntent = null;
            reloginCallback = null;
            if (callback != null) {
                callback.onFinished("{\"errno\":0}");
            }
            return;
        }
        reloginIntent = intent;
        reloginCallback = callback;
        intent.putExtra("function_code", functionCode);
        LoginLauncher.start(context, intent, callback);
    }
}
