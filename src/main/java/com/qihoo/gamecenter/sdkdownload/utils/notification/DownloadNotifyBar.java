/*
 * Shows one notification per package for a download. updateProgress posts an ongoing line with a
 * determinate bar and the percent as text. onDownloadFinished replaces that line with a
 * dismissible done or failed line. Both go through notify, which does nothing until
 * DownloadContext has been initialised.
 */
package com.qihoo.gamecenter.sdkdownload.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.qihoo.gamecenter.sdkdownload.manager.model.DownloadTask;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadContext;

/** The notification-bar line of one app's download: its progress, then done or failed. */
public class DownloadNotifyBar {

    private final String pkgName;
    private final String appName;

    public DownloadNotifyBar(String pkgName, String appName) {
        this.pkgName = pkgName;
        this.appName = appName;
    }

    public void updateProgress(DownloadTask task) {
        // getProgress stays 0 while the total size is unknown, so the line then reads 0%. With 512
        // of 2048 bytes it reads 25%.
        notify(task.getProgress() + "%", true, task.getProgress());
    }

    public void onDownloadFinished(DownloadTask task, boolean success) {
        // Only success is read from the arguments, to pick the localised text. Because the line is
        // no longer ongoing, notify skips the bar, so the 100 is never shown.
        notify(success ? StringResources.getString(StringResources.StringKey.download_finished)
                : StringResources.getString(StringResources.StringKey.download_failed), false, 100);
    }

    private void notify(String text, boolean ongoing, int progress) {
        Context context = DownloadContext.getContext();
        // Before DownloadContext.init there is no context, so the update is dropped silently.
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(appName)
                .setContentText(text)
                .setOngoing(ongoing);
        if (ongoing) {
            builder.setProgress(100, progress, false);
        }
        // The id is the hash of the package name, or of the text "null" when that is null. Each
        // update for one package therefore replaces the same line instead of adding one.
        manager.notify(String.valueOf(pkgName).hashCode(), builder.build());
    }
}
