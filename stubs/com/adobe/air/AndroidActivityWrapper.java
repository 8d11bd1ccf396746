// Stand-in for the Adobe AIR runtime's com.adobe.air.AndroidActivityWrapper, which no registry
// serves. The host that runs the AIR activity attaches it here and reports its lifecycle states and
// activity results, which the wrapper hands to the registered listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {

    public enum ActivityState {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface StateChangeCallback {
        void onActivityStateChanged(ActivityState state);

        void onConfigurationChanged(Configuration configuration);
    }

    private static final AndroidActivityWrapper sWrapper = new AndroidActivityWrapper();

    private Activity mActivity;
    private final List<ActivityResultCallback> mResultListeners = new ArrayList<ActivityResultCallback>();
    private final List<StateChangeCallback> mStateListeners = new ArrayList<StateChangeCallback>();

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return sWrapper;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** Called by the host when its AIR activity is created. */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void addActivityResultListener(ActivityResultCallback listener) {
        if (!mResultListeners.contains(listener)) {
            mResultListeners.add(listener);
        }
    }

    public void removeActivityResultListener(ActivityResultCallback listener) {
        mResultListeners.remove(listener);
    }

    public void addActivityStateChangeListner(StateChangeCallback listener) {
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    public void removeActivityStateChangeListner(StateChangeCallback listener) {
        mStateListeners.remove(listener);
    }

    /** Called by the host on each lifecycle change of its activity. */
    public void onActivityStateChanged(ActivityState state) {
        for (StateChangeCallback listener : new ArrayList<StateChangeCallback>(mStateListeners)) {
            listener.onActivityStateChanged(state);
        }
    }

    /** Called by the host with each result its activity receives. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultCallback listener : new ArrayList<ActivityResultCallback>(mResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
