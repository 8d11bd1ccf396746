package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * Routes a function code to the task that serves it.
 */
public interface SdkDispatcher {

    /**
     * Shows the screen for the code in the host activity.
     */
    void startOutSDK(ActivityHost activityHost, int functionCode, Intent intent);

    /**
     * Runs the headless job for the code; the result goes to the callback.
     */
    void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);
}
