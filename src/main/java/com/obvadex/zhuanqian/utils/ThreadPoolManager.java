/*
 * Process-wide holder of one cached thread pool. Each task runs on an idle thread or a new one,
 * and the thread count has no upper bound.
 */
package com.obvadex.zhuanqian.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static volatile ThreadPoolManager instance;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Returns the one shared instance, made once under double-checked locking.
     */
    public static ThreadPoolManager newInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void addExecuteTask(Runnable task) {
        pool.execute(task);
    }
}
