/*
 * Each start call runs one check on a new thread. It logs the diagnosis type and whether the
 * device reports a network. It then connects to the account server through ServerSetting, so the
 * sdk.server property can redirect it, and logs the response code or the exception. Whatever the
 * outcome, the callback, if one is given, is then posted to the main looper.
 */
package com.qihoo.gamecenter.sdk.common.netdiagnose;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks, off the main thread, whether the device has a network and whether the account server
 * answers, writes what it found to the log, and then tells the callback.
 */
public final class NetDiagnoser {

    private static final String TAG = "NetDiagnoser";
    private static final String ACCOUNT_SERVER = "http://openapi.service.example/";
    private static final NetDiagnoser INSTANCE = new NetDiagnoser();

    private NetDiagnoser() {
    }

    public static NetDiagnoser getInstance() {
        return INSTANCE;
    }

    public void start(final Activity activity, final NetDiagnoseType type, final NetDiagnoseCallback callback) {
        // The handler is made on the calling thread but bound to the main looper, so onFinish runs
        // on the main thread even when start is called from another thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkLog.debug(TAG, "start ", type, " network=", NetworkUtil.isNetworkAvailable(activity));
                String url = ServerSetting.resolve(ACCOUNT_SERVER);
                // Any failure, including a malformed URL, is only logged. The check never throws
                // out of the thread, and it always reaches the callback step.
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    SdkLog.debug(TAG, url, " answered ", connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    SdkLog.debug(TAG, url, " failed: ", e);
                }
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                }
            }
        }).start();
    }
}
