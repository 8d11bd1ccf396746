/*
 * Installs on the host an activity control that, on create, builds a register screen from the
 * launch intent and makes it the host's content. Back presses go to that screen's handleBack and
 * its answer is ignored, so back never finishes the host here.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;

/** Function 259: register by name (RegisterMainLayout) on its host; back hands over to the screen's title bar. */
public class LoginTask implements LayerLauncher.LayerTask {

    @Override
    public void run(ActivityHost host, final Intent intent) {
        final Activity activity = (Activity) host;
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            private RegisterMainLayout layout;

            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                // The layout is built in onCreateControl, not in run, so it exists only once the
                // host has been created.
                layout = new RegisterMainLayout(activity, intent);
                activity.setContentView(layout);
            }

            @Override
            public void onBackPressedControl() {
                layout.handleBack();
            }
        });
    }
}
