package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of a screen's control. It wraps the host and passes every hook on to it, so a screen
 * overrides the hooks it needs and calls super for the host's default behaviour.
 */
public abstract class BaseActivityControl implements ActivityHost {

    private final ActivityHost host;

    public BaseActivityControl(ActivityHost host) {
        this.host = host;
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
        host.onCreateControl(savedInstanceState);
    }

    @Override
    public void onResumeControl() {
        host.onResumeControl();
    }

    @Override
    public void onPauseControl() {
        host.onPauseControl();
    }

    @Override
    public void onDestroyControl() {
        host.onDestroyControl();
    }

    @Override
    public void onBackPressedControl() {
        host.onBackPressedControl();
    }

    @Override
    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
        host.onActivityResultControl(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntentControl(Intent intent) {
        host.onNewIntentControl(intent);
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus) {
        host.onWindowFocusChangedControl(hasFocus);
    }
}
