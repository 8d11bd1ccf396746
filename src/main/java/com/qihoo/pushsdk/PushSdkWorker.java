/*
 * Polls the push server on one daemon thread. initPushWorker starts a single worker, which fetches
 * the app's messages, sleeps 30 seconds and repeats until interrupted. Each accepted answer first
 * has its config saved through PushClientConfig. Then every message becomes a PushMessageModel,
 * posted to the main thread for PushMessageManager. A failed pull is only logged, and the loop
 * carries on.
 */
package com.qihoo.pushsdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.FileUtils;
import com.qihoo.pushsdk.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * des: 推送工作线程：连着推送服务取本应用的消息，每条交给 PushMessageManager（主线程）
 */
public class PushSdkWorker extends Thread {
    private static final String TAG = "PushSdkWorker";
    private static final String PULL_URL = "http://push.example/pull";
    /** 两次取消息的间隔 */
    private static final long PULL_INTERVAL = 30 * 1000L;
    private static final int TIMEOUT = 15000;
    /**
     * The one started worker; a non-null value also means initPushWorker already ran.
     */
    private static PushSdkWorker sWorker;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 应用启动时调用一次；再次调用不另起线程
     */
    public static synchronized void initPushWorker(Application application) {
        // A null application or a repeated call returns without starting anything, so at most one
        // worker exists. The check and the start both happen under the class lock.
        if (application == null || sWorker != null) {
            return;
        }
        // AppContext is set before the thread starts, so it is in place before the first pull.
        AppContext.setContext(application);
        sWorker = new PushSdkWorker(application.getApplicationContext());
        sWorker.start();
    }

    private PushSdkWorker(Context context) {
        super(TAG);
        // As a daemon, the thread does not keep the process alive.
        setDaemon(true);
        mContext = context;
    }

    @Override
    public void run() {
        while (true) {
            pull();
            try {
                // The pause follows every pull, whether it failed or not. An interrupt ends the
                // loop at the next sleep, and this is the only way the loop stops.
                Thread.sleep(PULL_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * 取一次消息：服务答 {"errno":0,"config":{...},"messages":[{...}]}
     */
    private void pull() {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // The URL-encoded package name is sent as appid, and PULL_URL is passed through
            // ServerSetting.resolve first.
            String url = ServerSetting.resolve(PULL_URL) + "?appid="
                    + URLEncoder.encode(mContext.getPackageName(), "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any code but 200 is logged and ends this pull with nothing handled.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "pull failed: HTTP " + connection.getResponseCode());
                return;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            String text = out.toString("UTF-8");
            if (TextUtils.isEmpty(text)) {
                return;
            }
            JSONObject answer = new JSONObject(text);
            // A missing errno counts as -1, so only an explicit 0 is accepted.
            if (answer.optInt("errno", -1) != 0) {
                LogUtils.e(TAG, "pull failed: " + text);
                return;
            }
            // A missing config leaves the stored settings unchanged.
            PushClientConfig.save(answer.optJSONObject("config"));
            JSONArray messages = answer.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                // If an element is not an object, getJSONObject throws, which skips that element
                // and all later ones. Messages already posted are still shown.
                final PushMessageModel message = new PushMessageModel(messages.getJSONObject(i));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PushMessageManager.getInstance().onMessageReceived(mContext, message);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "pull failed: " + e);
        } finally {
            // Runs on every path, early returns included, so the stream and connection are always
            // released.
            FileUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
