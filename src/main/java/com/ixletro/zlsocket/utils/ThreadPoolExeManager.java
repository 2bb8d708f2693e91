/*
 * Holds one lazily created ThreadPoolExecutor that execute hands tasks to, skipping null tasks.
 * The pool keeps 20 core threads and queues up to 100 tasks; only when the queue is full does it
 * grow toward 100 threads. Tasks beyond that are logged by the rejection handler and not run.
 */
package com.ixletro.zlsocket.utils;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolExeManager{
    private static ThreadPoolExeManager manager;
    private ThreadPoolExecutor executor;
    private BlockingQueue<Runnable> queue;

    private ThreadPoolExeManager() {
        queue = new ArrayBlockingQueue<>(100);
        executor = new ThreadPoolExecutor(20, 100, 60L, TimeUnit.MILLISECONDS, queue, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Log.e(ThreadPoolExeManager.class.getSimpleName(), executor.toString());
            }
        });
    }

    public static ThreadPoolExeManager getInstance() {
        if (manager == null) {
            manager = new ThreadPoolExeManager();
        }
        return manager;
    }

    public void execute(Runnable r) {
        if (r != null) {
            executor.execute(r);
            // The first figure is the core size, fixed at 20, not the number of live threads.
            L.d("线程池：", String.format("线程池数量：%d\t活跃数：%d\t任务数：%d", executor.getCorePoolSize(), executor.getActiveCount(), executor.getTaskCount()));
        }
    }

}
