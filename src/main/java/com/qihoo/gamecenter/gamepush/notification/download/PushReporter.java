/*
 * Collects download outcomes and sends them in batches. record, called from DownloadTask, adds a
 * pair named "ok" or "failed" whose value is the address. report copies and clears the pending
 * list under its lock, then hands a form-encoded post of the copy to SdkScheduler. A failed post
 * is ignored, so those records are lost.
 */
package com.qihoo.gamecenter.gamepush.notification.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SdkScheduler;
import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送资源下载的统计：DownloadTask 记下每次下载的成败，report 把记下的发给统计服务后清空
 */
public class PushReporter {
    private static final String REPORT_URL = "http://stats.example/push/download";
    private static final List<NameValuePair> pending = new ArrayList<NameValuePair>();

    static void record(String url, String error) {
        synchronized (pending) {
            pending.add(new BasicNameValuePair(error == null ? "ok" : "failed", url));
        }
    }

    /**
     * 在后台线程发送；没有记录时不发
     */
    public static void report(Context context) {
        final List<NameValuePair> items;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            // Copying before clearing lets the post run outside the lock while new records gather
            // for the next report.
            items = new ArrayList<NameValuePair>(pending);
            pending.clear();
        }
        final Context appContext = context.getApplicationContext();
        SdkScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageDownloader.getInstance(appContext).post(REPORT_URL, new UrlEncodedFormEntity(items, "UTF-8"));
                } catch (Exception e) {
                    // 统计发送失败不影响推送
                }
            }
        });
    }
}
