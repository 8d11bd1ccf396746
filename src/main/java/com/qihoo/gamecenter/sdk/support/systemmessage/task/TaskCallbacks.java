package com.qihoo.gamecenter.sdk.support.systemmessage.task;

public class TaskCallbacks {

    /** A task's end, on the main thread: 0 and its result, or an error code and message. */
    public interface Callback {
        void onResult(int code, String message, Object result);
    }
}
