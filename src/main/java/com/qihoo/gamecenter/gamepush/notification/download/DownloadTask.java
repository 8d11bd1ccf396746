/*
 * Downloads one push resource into a "push" folder under the app cache, off the main thread.
 * doInBackground names the file from the address's hash code in hex plus the given extension and
 * lets ImageDownloader fetch it. It records the outcome with PushReporter and returns the path, or
 * null on failure. onPostExecute hands that result to the callback.
 */
package com.qihoo.gamecenter.gamepush.notification.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;

import java.io.File;

/**
 * 下载推送里的一个资源到缓存目录，结果交给回调；每次下载的成败记入 PushReporter
 */
public class DownloadTask extends AsyncTask<String, Void, String> {
    private final Context context;
    private final String ext;
    private final DownloadCallback callback;

    public DownloadTask(Context context, String ext, DownloadCallback callback) {
        this.context = context.getApplicationContext();
        this.ext = ext;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls == null || urls.length == 0 ? null : urls[0];
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "push");
        dir.mkdirs();
        // An address whose hashCode is 255 with ext ".png" becomes "ff.png". A negative hash gives
        // eight hex digits, and two addresses with the same hash share one file.
        String path = new File(dir, Integer.toHexString(url.hashCode()) + ext).getAbsolutePath();
        String error = ImageDownloader.getInstance(context).download(url, path);
        PushReporter.record(url, error);
        if (error != null) {
            SdkLog.debug("DownloadTask", "download failed: ", url, ", ", error);
            return null;
        }
        return path;
    }

    @Override
    protected void onPostExecute(String filepath) {
        if (callback != null) {
            callback.onDownloaded(filepath);
        }
    }
}
