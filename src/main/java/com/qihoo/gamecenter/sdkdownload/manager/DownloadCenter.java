/*
 * Tracks active downloads by URL in a map guarded by the instance lock and runs each new download
 * on its own thread. startDownload registers the task. The thread then asks callback.onStart and
 * streams the response to savePath, calling onProgress after each chunk. Whatever happens, it
 * marks the task succeeded or failed, drops it from the map and calls onFinish.
 */
package com.qihoo.gamecenter.sdkdownload.manager;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;
import com.qihoo.gamecenter.sdkdownload.manager.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.task.DownloadCallback;
import com.qihoo.gamecenter.sdkdownload.utils.task.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs downloads, one thread each. A new task is handed back pending (status 190); a URL already
 * downloading is not started again: its task is handed back running (status 192).
 */
public class DownloadCenter {

    private static final DownloadCenter INSTANCE = new DownloadCenter();

    /**
     * Maps a URL to its unfinished task; an entry lives from startDownload until the worker's
     * finally block.
     */
    private final Map<String, DownloadTask> running = new HashMap<String, DownloadTask>();

    public static DownloadCenter getInstance() {
        return INSTANCE;
    }

    public synchronized DownloadTask startDownload(String url, String savePath,
            final DownloadCallback callback) {
        DownloadTask current = running.get(url);
        // A duplicate URL gets the same task back with its status set to running; this call's
        // savePath and callback go unused.
        if (current != null) {
            current.status = DownloadInfo.STATUS_RUNNING;
            return current;
        }
        final DownloadTask task = new DownloadTask();
        task.url = url;
        task.savePath = savePath;
        running.put(url, task);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // If onStart returns true, the transfer is skipped and the task ends as an
                    // error with onFinish(task, false).
                    if (!callback.onStart(task)) {
                        ok = download(task, callback);
                    }
                } finally {
                    // The status update and the map removal run under the same lock as
                    // startDownload and before onFinish. A startDownload for the same URL made
                    // from onFinish therefore begins a fresh task.
                    synchronized (DownloadCenter.this) {
                        task.status = ok ? DownloadInfo.STATUS_SUCCESS : DownloadInfo.STATUS_ERROR;
                        running.remove(task.url);
                    }
                    callback.onFinish(task, ok);
                }
            }
        }).start();
        return task;
    }

    private static boolean download(DownloadTask task, DownloadCallback callback) {
        HttpURLConnection connection = null;
        File file = new File(task.savePath);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The stored URL passes through ServerSetting.resolve before connecting. Any response
            // other than 200 fails with an errorMsg such as "HTTP 404".
            connection = (HttpURLConnection) new URL(ServerSetting.resolve(task.url))
                    .openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                task.errorMsg = "HTTP " + code;
                return false;
            }
            // getContentLength returns -1 when the server sends no length, so totalBytes may be -1
            // while currentBytes still grows.
            task.totalBytes = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Each read fills at most 8192 bytes, so a 20000-byte body takes at least three
                // reads and three onProgress calls.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    task.currentBytes += n;
                    callback.onProgress(task);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            // On an I/O error the partly written file is deleted; errorMsg becomes "null" if the
            // exception has no message.
            task.errorMsg = String.valueOf(e.getMessage());
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
