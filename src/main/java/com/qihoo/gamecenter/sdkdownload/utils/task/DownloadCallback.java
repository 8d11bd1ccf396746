package com.qihoo.gamecenter.sdkdownload.utils.task;

/** A download's progress, called on the download's thread. */
public interface DownloadCallback {

    int onProgress(DownloadInfo downloadInfo);

    /** The download begins; true stops it. */
    boolean onStart(DownloadInfo downloadInfo);

    int onFinish(DownloadInfo downloadInfo, boolean isSucc);
}
