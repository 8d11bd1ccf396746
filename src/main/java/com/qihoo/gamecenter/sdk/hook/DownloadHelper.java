/*
 * Starts the APK download service when the network is available, or shows a short toast when it is
 * not. After a download it opens the system package installer on the file, after a 1000 ms delay.
 * The installer intent carries "fapk" so the activity-manager hook forwards it unchanged.
 */
package com.qihoo.gamecenter.sdk.hook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdkdownload.utils.ApkInstaller;

import java.io.File;

public class DownloadHelper {

    /***
     * 启动下载服务
     */
    public static void startDownloadService(final Context context, String downloadURL) {
        // A null context does nothing, with no toast and no service.
        if (context != null) {
            boolean flag = NetworkUtil.isNetworkAvailable(context);
            if (flag) {
                SdkLog.debug("fw", "startService===DownloadService");
                Intent startIntent = new Intent(context, DownloadService.class);
                // DownloadService.onStartCommand reads this key and ignores intents that lack it.
                startIntent.putExtra("download_url", downloadURL);
                context.startService(startIntent);
            } else {
                Toast.makeText(context, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static final void installApk(final Context context, final Uri uri) {
        if (context != null) {
            // 延迟1秒后调起安装界面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Exceptions are swallowed, so a failed launch shows no installer and reports
                    // nothing.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // ApkInstaller.uriFor converts the downloaded file path into the URI given
                        // to the installer. The read-permission flag lets the installer open it.
                        intent.setDataAndType(ApkInstaller.uriFor(context, new File(uri.getPath())),
                                "application/vnd.android.package-archive");
                        // 标记为自身发起的安装，hook 时直接放行
                        intent.putExtra("fapk", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }
    }
}
