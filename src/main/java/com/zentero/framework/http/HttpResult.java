package com.zentero.framework.http;

/**
 * A request on its way: cancel keeps its answer from reaching the listener.
 */
public class HttpResult {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
