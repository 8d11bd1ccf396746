/*
 * Wraps a ThreadPoolExecutor that uses an unbounded LinkedBlockingQueue and named, non-daemon,
 * normal-priority threads. Because the queue never rejects, the pool never grows beyond its 2 core
 * threads, and extra tasks wait in the queue. On API 9 and later, idle core threads exit after 1
 * second, so an idle pool keeps no threads.
 */
package com.qihoo.sdk.ureport;

import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {

    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private final ThreadPoolExecutor pool;

    private final BlockingQueue workQueue = new LinkedBlockingQueue();

    static {
        new TaskExecutor("q-executor-pool-", 2, 4);
    }

    private TaskExecutor(String threadNamePrefix, int corePoolSize,
                         int maximumPoolSize) {

        // The keep-alive is 1 second, in KEEP_ALIVE_UNIT.
        pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 1,
                KEEP_ALIVE_UNIT, this.workQueue, new NamedThreadFactory(
                threadNamePrefix));

        if (Build.VERSION.SDK_INT >= 9) {
            pool.allowCoreThreadTimeOut(true);
        }
    }

    static final class NamedThreadFactory implements ThreadFactory {

        /**
         * This counter is shared by all factories, and each new factory takes the next number. The
         * static block's pool takes 1, so the first create("wy-", ...) gets the prefix
         * "wy-2-thread-" and threads named "wy-2-thread-1", "wy-2-thread-2", and so on.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(String threadNamePrefix) {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, and otherwise the
            // creating thread's group.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                    .getThreadGroup();
            namePrefix = threadNamePrefix + poolNumber.getAndIncrement()
                    + "-thread-";
        }

        public final Thread newThread(Runnable r) {
            // A stack size of 0 lets the VM choose its default.
            final Thread thread = new Thread(group, r, namePrefix
                    + threadNumber.getAndIncrement(), 0L);

            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset here.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }

            return thread;
        }

    }

    public final void execute(Runnable task) {
        this.pool.execute(task);
    }


    /**
     * Create an instance with the given thread name prefix. The pool sizes
     * passed in are not used; the pool always has 2 core and 4 maximum threads.
     *
     * @param threadNamePrefix
     *            the thread name prefix of threads created by thread factory
     * @param corePoolSize
     *            not used
     * @param maximumPoolSize
     *            not used
     * @return a task executor instance
     */
    public static TaskExecutor create(
            String threadNamePrefix,
            int corePoolSize,
            int maximumPoolSize) {

        return new TaskExecutor(threadNamePrefix, 2, 4);

    }

}
