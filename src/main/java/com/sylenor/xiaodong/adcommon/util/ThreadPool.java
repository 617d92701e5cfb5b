/*
 * Hands background tasks to one shared cached pool, which reuses idle threads and starts new ones
 * when all are busy.
 */
package com.sylenor.xiaodong.adcommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPool {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
