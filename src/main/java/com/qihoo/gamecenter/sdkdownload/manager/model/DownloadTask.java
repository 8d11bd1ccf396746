package com.qihoo.gamecenter.sdkdownload.manager.model;

import com.qihoo.gamecenter.sdkdownload.utils.task.DownloadInfo;

/** A download that DownloadCenter runs. */
public class DownloadTask extends DownloadInfo {

    /** Whole percent done, 0 while the size is unknown. */
    public int getProgress() {
        return totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
    }
}
