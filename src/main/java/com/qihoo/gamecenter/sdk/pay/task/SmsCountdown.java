package com.qihoo.gamecenter.sdk.pay.task;

import android.os.SystemClock;

/**
 * The SMS code countdown of the order whose code was last sent: a new code can be asked for only
 * when the interval the server gave has passed.
 */
public enum SmsCountdown {

    INSTANCE;

    private String orderId;
    private long sentAt;
    private int interval;
    private String tips;

    /** The server sent a code for the order; another may be asked for after interval seconds. */
    public synchronized void start(String orderId, int interval, String tips) {
        this.orderId = orderId;
        this.interval = interval;
        this.tips = tips;
        sentAt = SystemClock.elapsedRealtime();
    }
}
