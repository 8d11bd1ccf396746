package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Keeps the game activity that Matrix.setActivity was given and the mode the game chose there,
 * and shows the game's developers the tips the SDK has for them: a dialog on the attached
 * activity, or a toast before one is attached.
 */
public final class ActivityHelper {

    private static final String TAG = "ActivityHelper";

    private static Context appContext = null;
    private static boolean singleSdkMode = false;
    private static WeakReference<Activity> attached = null;

    private ActivityHelper() {
    }

    /** Records the game's context and whether the game runs the SDK in single (stand-alone) mode. */
    public static synchronized void init(Activity activity, boolean singleMode) {
        appContext = activity.getApplicationContext();
        singleSdkMode = singleMode;
    }

    /** Makes the activity the one the tips are shown on, once setup may go on. */
    public static synchronized void attach(Activity activity) {
        attached = new WeakReference<Activity>(activity);
    }

    /** Warns with the text when it is called off the main thread. */
    public static void checkMainThread(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            warn(message);
        }
    }

    public static void warn(String message) {
        Log.w(TAG, message);
        showTip(message);
    }

    public static void showTip(final String message) {
        final Activity activity;
        final Context context;
        synchronized (ActivityHelper.class) {
            activity = attached == null ? null : attached.get();
            context = appContext;
        }
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setMessage(message)
                            .setPositiveButton("确定", null).show();
                }
            });
        } else if (context != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Log.w(TAG, message);
        }
    }

    /** Whether the game is a debuggable build. */
    public static synchronized boolean isDebugMode() {
        return appContext != null
                && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static synchronized boolean getSingleSdkMode() {
        return singleSdkMode;
    }
}
