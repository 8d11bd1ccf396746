package com.qihoo.pushsdk.utils;

/**
 * des: 异步线程处理
 */
public class ThreadExecutorUtils {

    private static ThreadExecutorUtils mInstance;

    /**
     * getInstance is an instance method, so it cannot be called without an existing instance.
     */
    public ThreadExecutorUtils getInstance() {
        if (mInstance == null) {
            synchronized (ThreadExecutorUtils.class) {
                if (mInstance == null) {
                    mInstance = new ThreadExecutorUtils();
                }
            }
        }
        return mInstance;
    }

    private ThreadExecutorUtils() {
    }

    /**
     * Currently does nothing; the runnable is never run.
     */
    public void execute(Runnable runnable) {
    }
}
