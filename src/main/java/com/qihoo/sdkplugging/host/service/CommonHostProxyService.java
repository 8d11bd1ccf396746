/*
 * Passes this service's onCreate, onStartCommand, onBind and onDestroy to a plugin's
 * ApkPluggingServiceProxy and uses the plugin's answers as the start mode and the binder.
 */
package com.qihoo.sdkplugging.host.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * The host's background service for the main plugin (id 1); it stops when that plugin does not
 * work.
 */
public class CommonHostProxyService extends Service {
    private ApkPluggingServiceProxy mProxy = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Looked up once at creation; a null proxy sends every later callback down its fallback
        // path.
        mProxy = ApkPluggingManager.getInstance().getServiceProxy(1);
        if (mProxy != null) {
            mProxy.onServiceEvent(this, "onCreate");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mProxy == null) {
            // Stopping by startId ends the service only if no newer start request has arrived, and
            // START_NOT_STICKY keeps the system from restarting it.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Object ret = mProxy.onServiceEvent(this, "onStartCommand", intent, flags, startId);
        // An Integer answer such as START_STICKY becomes the start mode; null or any other type
        // falls back to START_NOT_STICKY.
        return ret instanceof Integer ? (Integer) ret : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mProxy == null) {
            return null;
        }
        Object ret = mProxy.onServiceEvent(this, "onBind", intent);
        // Clients get a binder only when the plugin returns an IBinder; otherwise binding yields
        // null.
        return ret instanceof IBinder ? (IBinder) ret : null;
    }

    @Override
    public void onDestroy() {
        if (mProxy != null) {
            mProxy.onServiceEvent(this, "onDestroy");
            mProxy = null;
        }
        super.onDestroy();
    }
}
