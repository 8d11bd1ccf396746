package com.qihoo.gamecenter.gamepush.notification.download;

/**
 * 推送资源（图标、大图、声音）下载结束的回调，在主线程调用
 */
public interface DownloadCallback {
    /**
     * @param filepath 下载到的文件；没有地址或下载失败时为 null
     */
    void onDownloaded(String filepath);
}
