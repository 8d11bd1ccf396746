// Stand-in for the SDK's native library (com.qihoo.gamecenter.sdk.jni), whose .so is not in the
// tree and cannot load on a JVM. Only the member the SDK calls: initialising it logs.
package com.qihoo.gamecenter.sdk.jni;

import android.util.Log;

public final class QHSdkJNI {

    private QHSdkJNI() {
    }

    public static void initJni() {
        Log.i("QHSdkJNI", "no native library here");
    }
}
