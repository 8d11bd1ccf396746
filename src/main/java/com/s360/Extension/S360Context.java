/*
 * AIR native-extension context, shared as one lazily created instance, that exposes a single
 * ActionScript-callable function named "ANEUtils" backed by S360Function. Most lifecycle callbacks
 * only log. extensionOnDestroy also tears down the Matrix SDK for the hosting activity, and
 * configuration changes and activity results are ignored.
 */
package com.s360.Extension;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.BaseContext;
import com.adobe.fre.FREFunction;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.Map;

public class S360Context extends BaseContext {
    private static final String TAG = "S360Context";

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this class, with
     * thread-safe initialization and no explicit locking.
     */
    private static class S360ContextHolder {
        private static final S360Context INSTANCE = new S360Context();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void extensionActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public S360Context() {
    }

    public static S360Context getInstance() {
        return S360ContextHolder.INSTANCE;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new map is built on each call; the key is the function name ActionScript passes to
        // ExtensionContext.call.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("ANEUtils", S360Function.getInstance());
        return functionMap;
    }

    @Override
    public void extensionOnStart() {
        Log.i(TAG, "extensionOnStart: ");
    }

    @Override
    public void extensionOnRestart() {
        Log.i(TAG, "extensionOnRestart: ");
    }

    @Override
    public void extensionOnResume() {
        Log.i(TAG, "extensionOnResume: ");
    }

    @Override
    public void extensionOnPause() {
        Log.i(TAG, "extensionOnPause: ");
    }

    @Override
    public void extensionOnStop() {
        Log.i(TAG, "extensionOnStop: ");
    }

    @Override
    public void extensionOnDestroy() {
        // Matrix is torn down with the activity held in the inherited mActivity field, before the
        // log line.
        Matrix.destroy(mActivity);
        Log.i(TAG, "extensionOnDestroy: ");
    }
}
