/*
 * Ties the SDK's teardown to one activity. get wraps the activity, and bind registers the binder
 * with the application, which then reports every activity's lifecycle to it. Only the wrapped
 * activity's destruction acts on it: the binder removes itself, then calls Matrix.destroy.
 */
package com.qihoo.gamecenter.sdk.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * Binds the SDK to the game activity's lifecycle: when that activity is destroyed, the SDK is
 * torn down with it (Matrix.destroy).
 */
public final class ActivityLifecycleBinder implements Application.ActivityLifecycleCallbacks {

    private final Activity activity;

    private ActivityLifecycleBinder(Activity activity) {
        this.activity = activity;
    }

    public static ActivityLifecycleBinder get(Activity activity) {
        return new ActivityLifecycleBinder(activity);
    }

    /**
     * Until this runs the binder hears nothing. Once it runs, the application holds the binder
     * until the wrapped activity is destroyed.
     */
    public void bind() {
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        // Other activities' destruction is ignored. Unregistering first means no further callbacks
        // reach the binder once Matrix.destroy has run.
        if (destroyed == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            Matrix.destroy(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
    }
}
