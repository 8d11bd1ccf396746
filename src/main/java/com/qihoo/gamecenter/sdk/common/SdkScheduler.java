package com.qihoo.gamecenter.sdk.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's background worker: tasks given to it run one after another off the main thread.
 * Matrix.destroy cancels what is still pending and shuts the worker down; the next getInstance
 * starts a new one.
 */
public final class SdkScheduler {

    private static SdkScheduler instance = null;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Future<?>> tasks = new ArrayList<Future<?>>();

    private SdkScheduler() {
    }

    public static synchronized SdkScheduler getInstance() {
        if (instance == null) {
            instance = new SdkScheduler();
        }
        return instance;
    }

    /** Runs the task on the worker thread, after the tasks given before it. */
    public synchronized void execute(Runnable task) {
        Iterator<Future<?>> it = tasks.iterator();
        while (it.hasNext()) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        tasks.add(executor.submit(task));
    }

    /** Cancels every task that has not finished; one that is running is interrupted. */
    public synchronized void cancelAll() {
        for (Future<?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }

    /** Stops the worker once its tasks are done; it takes no new tasks. */
    public void shutdown() {
        synchronized (SdkScheduler.class) {
            if (instance == this) {
                instance = null;
            }
        }
        executor.shutdown();
    }
}
