/*
 * attach registers one connectivity receiver on the activity and remembers that activity; detach
 * unregisters it from the same activity. On each broadcast the receiver asks ConnectivityManager
 * for the active network and passes the answer to failedView.
 */
package com.qihoo.gamecenter.sdk.common.web.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;

/**
 * Watches the connection for a web page's failure view while attached to the page's activity,
 * and tells the view each change.
 */
public class WebNetController {

    private final NotOpenView failedView;
    /**
     * Non-null exactly while the receiver is registered. This guards against registering twice and
     * against unregistering an unregistered receiver, which throws IllegalArgumentException.
     */
    private Context attachedTo;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            failedView.setNetworkConnected(isConnected(context));
        }
    };

    public WebNetController(NotOpenView failedView) {
        this.failedView = failedView;
    }

    public void attach(Activity activity) {
        // A second attach, even with a different activity, is ignored until detach.
        if (attachedTo != null) {
            return;
        }
        attachedTo = activity;
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void detach() {
        if (attachedTo == null) {
            return;
        }
        attachedTo.unregisterReceiver(receiver);
        attachedTo = null;
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
