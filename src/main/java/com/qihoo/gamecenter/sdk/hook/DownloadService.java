/*
 * Runs APK downloads through the system DownloadManager. onStartCommand takes the "download_url"
 * extra and derives a file name ending in ".apk". needsDownload then checks whether the last
 * enqueued download already covers it; that download's id is kept under "downloadId" in default
 * shared preferences. If not, a request is enqueued into the app's external downloads directory
 * and one completion receiver is registered for it. Each receiver installs its file on success,
 * unregisters itself, and stops the service once no receivers remain.
 */
package com.qihoo.gamecenter.sdk.hook;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SdkLog;

import java.io.File;

public class DownloadService extends Service {

    /**
     * The number of completion receivers registered and not yet unregistered. It is changed only
     * on the main thread, where registration and onReceive both run.
     */
    private int mActiveReceivers;

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * The id of the download this receiver waits for. It stays -1 until startDownload sets it
         * right after enqueue.
         */
        private long mDownloadId = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadId = 0;
                try {
                    downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                } catch (Exception e) {
                }
                // Every registered receiver hears each completion broadcast, so it acts only on
                // its own id. A missing extra yields -1, which never matches a set id.
                if (downloadId != mDownloadId) {
                    return;
                }
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                Query q = new Query();
                q.setFilterById(downloadId);
                Cursor c = downloadManager.query(q);
                // A download that did not succeed installs nothing, but the receiver still
                // unregisters below.
                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // installApk later uses the path of this local URI to find the file.
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Uri uri = Uri.parse(uriString);
                        DownloadHelper.installApk(context, uri);
                    }
                }
                if (c != null) {
                    c.close();
                }

                try {
                    unregisterReceiver(this);
                    // The count drops only after a successful unregister, so it keeps matching the
                    // receivers still registered.
                    mActiveReceivers--;
                } catch (Exception e) {
                }
                // While other downloads are still pending the service keeps running. The last
                // finished download stops it.
                if (mActiveReceivers <= 0) {
                    stopSelf();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SdkLog.debug("fw", "onStartCommand");
        if (intent != null) {
            try {
                Bundle bundle = intent.getExtras();
                // Missing extras make the bundle null. The resulting exception is swallowed, as
                // are any errors from startDownload.
                String downloadUrl = bundle.getString("download_url");
                SdkLog.debug("fw", "downloadUrl:", downloadUrl);
                if (downloadUrl != null) {
                    startDownload(downloadUrl);
                }
            } catch (Exception e1) {
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startDownload(String downloadURL) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!TextUtils.isEmpty(downloadURL)) {
            // The file name is the text after the last "/", with ".apk" appended if missing. For
            // example, "x.apk?v=2" becomes "x.apk?v=2.apk". A URL ending in "/" gives an empty
            // name, which is left empty.
            int i = downloadURL.lastIndexOf("/");
            int j = downloadURL.length();
            String newFileName = downloadURL.substring(i + 1, j);
            if (!TextUtils.isEmpty(newFileName) && !newFileName.endsWith(".apk")) {
                newFileName = newFileName + ".apk";
            }
            SdkLog.debug("fw", "newFileName===" + newFileName);
            // Only the most recent download id is stored, and each enqueue overwrites it.
            String lastDownLoadId = preferences.getString("downloadId", null);
            if (needsDownload(lastDownLoadId, newFileName)) {
                try {
                    SdkLog.debug("fw", " needDownLoad .URL:  ", downloadURL, "   ,lastDownLoadId:", lastDownLoadId, "  ,newFileName:", newFileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
                    Request request = new Request(Uri.parse(downloadURL));
                    request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);   // 网络条件
                    request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
                    request.setVisibleInDownloadsUi(true);     // 是否在系统下载管理界面中显示该条下载记录
                    request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, newFileName); // 外部存储的应用File目录
                    long downloadId = dm.enqueue(request);
                    // The id must be set before the receiver is registered, so that it recognises
                    // this download's completion.
                    receiver.mDownloadId = downloadId;

                    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    registerReceiver(receiver, filter);
                    mActiveReceivers++;
                    // The id is stored as a decimal string, which needsDownload parses back with
                    // Long.parseLong.
                    preferences.edit().putString("downloadId", downloadId + "").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SdkLog.debug("fw", " no need to download .URL:  ", downloadURL, "   ,lastDownLoadId:", lastDownLoadId, "  ,newFileName:", newFileName);

            }

        } else {
            SdkLog.debug("fw", " downloadURL is empty,so   return:");
        }
    }


    /**
     * Returns true when the directory holds a regular file with exactly this name. Each file's
     * name is the text after the last "/" of its absolute path. An empty directory or name gives
     * false.
     */
    private boolean isFileInDirectory(String directory, String name) {
        if (!TextUtils.isEmpty(directory) && !TextUtils.isEmpty(name)) {
            SdkLog.debug("fw", "isExistFile,path==" + directory + ",,,name==" + name);
            File file = new File(directory);
            File[] tempList = file.listFiles();
            for (int i = 0; i < tempList.length; i++) {
                if (tempList[i].isFile()) {
                    String temp = tempList[i].getAbsolutePath();
                    SdkLog.debug("fw", "temp====" + temp);
                    int j = temp.lastIndexOf("/");
                    int k = temp.length();
                    String testName = temp.substring(j + 1, k);
                    if (name.equals(testName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 判断是否需要重新下载
     */
    private boolean needsDownload(String lastDownLoadId, String newFileName) {

        // Returns false when the last download is still in progress, or has finished and matches
        // the wanted name. Otherwise it returns true after removing that download where one
        // exists.
        SdkLog.debug("fw", "lastDownLoadId===" + lastDownLoadId);
        // With no stored id, as on the first download, the method falls through to return true.
        if (lastDownLoadId != null && !TextUtils.isEmpty(lastDownLoadId)) {
            // A non-numeric stored value throws here. That exception reaches onStartCommand's
            // catch, so nothing is downloaded.
            long _lastDownLoadId = Long.parseLong(lastDownLoadId);
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Query q = new Query();
            q.setFilterById(_lastDownLoadId);
            Cursor c = dm.query(q);
            try {
            // An id the DownloadManager no longer knows gives an empty cursor, which also ends in
            // return true.
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_FAILED:
                        // 下载失败，删除下载，进行下载
                        dm.remove(_lastDownLoadId);
                        return true;
                    case DownloadManager.STATUS_PAUSED:
                        // Paused, pending and running downloads are still in progress, so no
                        // second request is enqueued.
                        return false;
                    case DownloadManager.STATUS_PENDING:
                        return false;
                    case DownloadManager.STATUS_RUNNING:
                        return false;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // For a finished download, the test is whether its directory holds a file
                        // named newFileName. For example, with "game.apk" saved and "game.apk"
                        // wanted, the saved file is installed and false is returned.
                        String tempFileUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        Uri tempFileUri = Uri.parse(tempFileUrl);
                        File temFile = new File(tempFileUri.getPath());
                        if (temFile != null && temFile.exists()) {
                            String path = null;
                            try {
                                path = temFile.getParent();
                                boolean flag = isFileInDirectory(path, newFileName);
                                if (flag) {
                                    //  已下载，且跟想要下载的文件一样，直接进行安装
                                    DownloadHelper.installApk(this, tempFileUri);
                                    return false;
                                }
                            } catch (Exception e1) {
                            }
                        }
                        // 文件不存在或跟想下载的文件不一样，删除已下载，重新下载
                        dm.remove(_lastDownLoadId);
                        return true;
                    default:
                        return false;
                }

            }
            } finally {
                // The finally block closes the cursor on every path, including the returns inside
                // the switch.
                if (c != null) {
                    c.close();
                }
            }
        }
        return true;
    }
}
