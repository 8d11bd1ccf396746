package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only host for an area's screens until ContainerActivity lands: implements ActivityHost and
 * ActivityCallback the way ContainerActivity will, and keeps what execCallback hands back.
 */
public class TestHostActivity extends Activity implements ActivityHost, ActivityCallback {

    public final List<String> results = new ArrayList<String>();
    private ActivityHost mControl = this;

    /** Runs a screen's task on this host and creates its control, as ContainerActivity will. */
    public void show(LayerLauncher.LayerTask task, Intent intent) {
        task.run(this, intent);
        mControl.onCreateControl(null);
    }

    @Override
    public void execCallback(String result) {
        results.add(result);
    }

    @Override
    public void setActivityControl(ActivityHost control) {
        mControl = control == null ? this : control;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mControl != this) {
            mControl.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mControl != this) {
            mControl.onPauseControl();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mControl != this) {
            mControl.onDestroyControl();
        }
    }

    @Override
    public void onBackPressed() {
        mControl.onBackPressedControl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mControl.onActivityResultControl(requestCode, resultCode, data);
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
    }

    @Override
    public void onResumeControl() {
    }

    @Override
    public void onPauseControl() {
    }

    @Override
    public void onDestroyControl() {
    }

    @Override
    public void onBackPressedControl() {
        finish();
    }

    @Override
    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntentControl(Intent intent) {
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus) {
    }
}
