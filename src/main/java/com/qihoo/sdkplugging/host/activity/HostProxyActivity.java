/*
 * Passes each life-cycle event of this activity to the plugin's ApkPluggingActivityProxy and lets
 * the plugin's answers decide whether the screen stays open and whether the back key gets default
 * handling.
 */
package com.qihoo.sdkplugging.host.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * The host's activity for a plugin's screen: the extras name the plugin
 * (PROXY.ACTIVITY_OPEN_PLUGGING_ID) and the screen (PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID). It closes
 * when that plugin does not work or does not take the screen.
 */
public class HostProxyActivity extends Activity {
    private ApkPluggingActivityProxy mProxy = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id is 0.
        int pluginId = getIntent().getIntExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 0);
        mProxy = ApkPluggingManager.getInstance().getActivityProxy(pluginId);
        // Only a Boolean.TRUE answer keeps the screen; null, false or any other object finishes
        // it, and clearing mProxy keeps every later event from reaching the plugin.
        if (mProxy == null || !Boolean.TRUE.equals(mProxy.onActivityEvent(this, "onCreate", savedInstanceState))) {
            mProxy = null;
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so a later getIntent returns this intent rather than the one that first opened
        // the screen.
        setIntent(intent);
        if (mProxy != null) {
            mProxy.onActivityEvent(this, "onNewIntent", intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mProxy != null) {
            mProxy.onActivityEvent(this, "onResume");
        }
    }

    @Override
    protected void onPause() {
        // The plugin sees onPause before the platform's own pause work runs.
        if (mProxy != null) {
            mProxy.onActivityEvent(this, "onPause");
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mProxy != null) {
            mProxy.onActivityEvent(this, "onActivityResult", requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        //插件处理了返回键时返回 true
        if (mProxy == null || !Boolean.TRUE.equals(mProxy.onActivityEvent(this, "onBackPressed"))) {
            // Default handling runs when no plugin is attached or its answer is not Boolean.TRUE.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mProxy != null) {
            mProxy.onActivityEvent(this, "onDestroy");
            // Cleared so no event reaches the plugin after it has seen onDestroy.
            mProxy = null;
        }
        super.onDestroy();
    }
}
