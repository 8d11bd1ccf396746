/*
 * Lazily created singleton that wraps one cached thread pool for running tasks off the calling
 * thread.
 */
package com.qihoo.pushsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * des: 异步线程处理
 */
public class ThreadExecutorUtils {

    private static ThreadExecutorUtils mInstance;

    /**
     * Creates threads on demand and reuses idle ones, with no upper bound on the thread count.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadExecutorUtils getInstance() {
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
     * Runs the runnable on a background thread.
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
