/*
 * Application subclass whose onCreate initializes the Matrix SDK once for the process, before any
 * activity of the app starts.
 */
package com.s360.Extension;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class S360Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Matrix.initInApplication(this);
    }
}
