package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * The two kinds of task a dispatcher starts for a function code.
 */
public class LayerLauncher {

    /**
     * A screen: sets up the host activity and installs its control.
     */
    public interface LayerTask {
        void run(ActivityHost host, Intent intent);
    }

    /**
     * A headless job run against a plain context; its result goes to the callback.
     */
    public interface ExecuteTask {
        void run(Context context, Intent intent, IDispatcherCallback callback);
    }
}
