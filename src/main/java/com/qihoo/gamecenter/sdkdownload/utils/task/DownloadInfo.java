package com.qihoo.gamecenter.sdkdownload.utils.task;

/** One download's state: where it saves, how far it got, and what went wrong. */
public class DownloadInfo {

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_ERROR = 400;

    public String url;
    public String savePath;
    public String errorMsg;
    public volatile int status = STATUS_PENDING;
    public volatile long totalBytes;
    public volatile long currentBytes;
}
