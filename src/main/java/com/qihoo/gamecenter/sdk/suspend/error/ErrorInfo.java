package com.qihoo.gamecenter.sdk.suspend.error;

/**
 * Why the float menu could not be loaded: the server's errno (or -1 when no answer came) and
 * its message.
 */
public class ErrorInfo {

    public final int errno;
    public final String message;

    public ErrorInfo(int errno, String message) {
        this.errno = errno;
        this.message = message;
    }
}
