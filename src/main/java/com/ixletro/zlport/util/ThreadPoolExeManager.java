/*
 * Runs submitted tasks on one shared ThreadPoolExecutor, reached through a lazily created
 * singleton. The pool fills 20 core threads, then queues up to 100 tasks, then grows to 100
 * threads. Threads above the core count are stopped after 60 ms idle.
 */
package com.ixletro.zlport.util;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 * Desc: 线程池+队列+拒绝策略
 */
public class ThreadPoolExeManager {
    private static ThreadPoolExeManager manager;
    private BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(100);
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(20, 100, 60, TimeUnit.MILLISECONDS, queue, new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // A task refused when both the queue and the threads are full is only logged with the
            // pool's state and is never run.
            Log.e("ThreadPoolExeManager", executor.toString());
        }
    });

    private ThreadPoolExeManager() {
    }

    public static ThreadPoolExeManager getInstance() {
        if (manager == null) {
            manager = new ThreadPoolExeManager();
        }
        return manager;
    }

    public void execute(Runnable runnable) {
        // Null tasks are ignored instead of being passed to the executor.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
