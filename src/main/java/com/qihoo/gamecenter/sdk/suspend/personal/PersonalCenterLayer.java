/*
 * Sets up the personal-center screen inside a host that must be an Activity and must also
 * implement ActivityCallback. It drops the title bar, fixes the orientation from the intent's
 * "screen_orientation" flag and gives the host a PersonalCenterControl built for that orientation.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * The personal center's screen (FUNC_CODE_PERSONAL_CENTER_ACTIVITY, 2081): sets up the host
 * activity and installs PersonalCenterControl, as SettingLayer does for the settings.
 */
public class PersonalCenterLayer implements LayerLauncher.LayerTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        // This cast and the ActivityCallback cast below throw ClassCastException if the host is
        // not such an activity.
        Activity activity = (Activity) host;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A null intent or a missing extra means portrait.
        boolean landscape = intent != null && intent.getBooleanExtra("screen_orientation", false);
        SupportUtils.setScreenOrientation(landscape, activity);
        ((ActivityCallback) activity).setActivityControl(new PersonalCenterControl(host, landscape));
    }
}
