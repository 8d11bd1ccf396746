package com.qihoo.gamecenter.sdk.common.utils;

/**
 * Lets one thread wait, for a bounded time, until another thread says its work is done: the
 * waiter locks, hands the work on, and waits; the worker unlocks when it finishes.
 */
public class WaitHelper {

    private boolean locked = false;

    public synchronized void lock() {
        locked = true;
    }

    public synchronized void unlock() {
        locked = false;
        notifyAll();
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    /**
     * Returns once unlock() is called or timeoutMillis have passed, whichever comes first; at once
     * when not locked.
     */
    public synchronized void waitUnlock(long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (locked && left > 0) {
            wait(left);
            left = deadline - System.currentTimeMillis();
        }
    }
}
