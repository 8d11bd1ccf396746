package com.qihoo.gamecenter.sdk.common;

/**
 * Receives the result of an SDK call, usually a JSON string.
 */
public interface IDispatcherCallback {

    void onFinished(String data);
}
