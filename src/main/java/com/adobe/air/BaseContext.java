/*
 * Bridges the host Android activity's lifecycle into a native-extension context. The constructor
 * gets the shared activity wrapper, registers this context for activity results and state changes,
 * and caches the activity. dispose removes both registrations and clears the references. Results
 * and state changes are forwarded to abstract hooks, so a subclass supplies the per-state
 * behaviour and the function table.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.Map;

public abstract class BaseContext extends FREContext implements ExtensionLifeCycle {

    private static final String TAG = "BaseContext";

    /**
     * Set once in the constructor and null after dispose, so subclasses must not use it after
     * disposal.
     */
    protected Activity mActivity;
    protected AndroidActivityWrapper mActivityWrapper = null;

    /**
     * Registering here means each instance is a listener from creation until dispose.
     */
    public BaseContext() {
        mActivityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        mActivityWrapper.addActivityResultListener(this);
        mActivityWrapper.addActivityStateChangeListner(this);
        mActivity = mActivityWrapper.getActivity();
    }

    public void dispose() {
        // A second dispose does nothing, because the first one clears mActivityWrapper.
        if (mActivityWrapper != null) {
            mActivityWrapper.removeActivityResultListener(this);
            mActivityWrapper.removeActivityStateChangeListner(this);
            mActivity = null;
            mActivityWrapper = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        extensionActivityResult(requestCode, resultCode, data);
    }

    /**
     * Configuration changes are ignored, and no subclass hook exists for them.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * Each listed state calls exactly one hook. Any other state reaches default and is dropped.
     */
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
        switch (state) {
            case STARTED: {
                Log.i(TAG, "onActivityStateChanged OnStart");
                extensionOnStart();
                break;
            }
            case RESTARTED: {

                Log.i(TAG, "onActivityStateChanged OnRestart");
                extensionOnRestart();
                break;
            }
            case RESUMED: {

                Log.i(TAG, "onActivityStateChanged OnResume");
                extensionOnResume();
                break;
            }
            case PAUSED: {

                Log.i(TAG, "onActivityStateChanged OnPause");
                extensionOnPause();
                break;
            }
            case STOPPED: {

                Log.i(TAG, "onActivityStateChanged OnStop");
                extensionOnStop();
                break;
            }
            case DESTROYED: {
                Log.i(TAG, "onActivityStateChanged OnDestroy");
                extensionOnDestroy();
                break;
            }
            default:
                break;
        }
    }

    public abstract void extensionOnDestroy();

    public abstract void extensionOnStart();

    public abstract void extensionOnRestart();

    public abstract void extensionOnResume();

    public abstract void extensionOnPause();

    public abstract void extensionOnStop();

    public abstract void extensionActivityResult(int requestCode, int resultCode, Intent data);
    
    /**
     * The runtime uses this map to look up this context's callable functions by name.
     */
    public abstract Map<String, FREFunction> getFunctions();

}
