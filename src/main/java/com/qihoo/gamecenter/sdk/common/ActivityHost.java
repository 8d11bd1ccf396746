package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity that hosts SDK screens, seen through the lifecycle hooks it hands to a screen's
 * control. The activity itself implements them with its own default behaviour (for example
 * onBackPressedControl closes it); a control (BaseActivityControl) is an ActivityHost too and
 * wraps the host, so a screen overrides only the hooks it needs and passes the rest on.
 */
public interface ActivityHost {

    void onCreateControl(Bundle savedInstanceState);

    void onResumeControl();

    void onPauseControl();

    void onDestroyControl();

    void onBackPressedControl();

    void onActivityResultControl(int requestCode, int resultCode, Intent data);

    void onNewIntentControl(Intent intent);

    void onWindowFocusChangedControl(boolean hasFocus);
}
