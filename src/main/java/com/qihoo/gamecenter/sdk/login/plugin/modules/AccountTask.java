package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;

/**
 * Function 260: the real-name screen (RealNameRegisterMainLayout) on its host, for the account
 * qihoo_user_id names (the signed-in one when none is named). The screen closes itself with
 * result 103; back goes to the screen first and closes the host when it leaves it. The caller's
 * callback hears when the screen has closed.
 */
public class AccountTask implements LayerLauncher.LayerTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        final Activity activity = (Activity) host;
        final Intent launchIntent = intent;
        if (!intent.hasExtra("qihoo_user_id")) {
            intent.putExtra("qihoo_user_id", AccountHelper.getQid());
        }
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            private RealNameRegisterMainLayout layout;

            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                layout = new RealNameRegisterMainLayout(activity, launchIntent);
                activity.setContentView(layout);
            }

            @Override
            public void onBackPressedControl() {
                if (layout == null || !layout.handleBack()) {
                    activity.finish();
                }
            }

            @Override
            public void onDestroyControl() {
                ((ActivityCallback) activity).execCallback(null);
                super.onDestroyControl();
            }
        });
    }
}
