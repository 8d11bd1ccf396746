package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginContract;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;

/**
 * Login with QQ (271) or Weibo (272), which the plugin asks the host for. The authorisation is the
 * QQ or Weibo app's; without it the user is told so and the login ends cancelled, after which the
 * plugin starts the SDK's own login again.
 */
public class ThirdLoginTask implements LayerLauncher.LayerTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        Activity activity = (Activity) host;
        boolean qq = intent.getIntExtra("function_code", 0) == 271;
        ToastUtil.show(activity, qq ? "检查QQ是否安装"
                : StringResources.getString(StringResources.StringKey.share_weibo_not_installed));
        ((ActivityCallback) host).execCallback(LoginContract.Result.CANCEL);
        activity.finish();
    }
}
