package com.qihoo.gamecenter.sdk.common;

/**
 * Implemented by the host activity next to ActivityHost.
 */
public interface ActivityCallback {

    /**
     * Hands a screen's result to the caller that opened the screen.
     */
    void execCallback(String result);

    /**
     * Installs the control that the host's lifecycle is passed to from then on.
     */
    void setActivityControl(ActivityHost control);
}
