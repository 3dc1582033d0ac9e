/*
 * 替身(stand-in): Sophix SDK 的 TaskExecutor: 在后台线程执行补丁查询和上报。
 */
package com.taobao.sophix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "sophix-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
