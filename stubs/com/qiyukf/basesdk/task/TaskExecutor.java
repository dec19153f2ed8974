package com.qiyukf.basesdk.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Qiyu base SDK's task executor (not served by any registry): runs tasks on a
 * pool of named background threads.
 */
public class TaskExecutor {
    /** The default pool: up to three threads. */
    public static final int DEFAULT_MODE = 3;

    private final ThreadPoolExecutor pool;

    public TaskExecutor(final String name, int threads, final boolean daemon) {
        final AtomicInteger count = new AtomicInteger();
        pool = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, name + "#" + count.incrementAndGet());
            thread.setDaemon(daemon);
            return thread;
        });
        pool.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
