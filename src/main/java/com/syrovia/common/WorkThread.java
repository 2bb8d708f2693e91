/*
 * Runs a looper on a dedicated thread and lets other threads queue messages and runnables onto it.
 * start launches the thread and waits on latch until run has created the handler. Every send, post
 * and remove method then locks latch, and once handler is null it does nothing or returns false.
 * quit posts a looper stop behind the pending work and clears handler at once; run's loop then
 * ends and onFinish runs. Subclasses override handleMessage2 and may hook onInit and onFinish.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在独立线程上运行 Looper，并将收到的消息交给 {@link #handleMessage2} 处理。
 */
public abstract class WorkThread implements Runnable {
    private static Logger logger = Logger.get("DzWorkThread");
    /**
     * Null before run sets it and after quit or onFinish; it doubles as the running flag.
     */
    protected Handler handler = null;
    /**
     * Serves both as the start-up signal and as the lock around every handler access.
     */
    public final SignalEvent latch = new SignalEvent();

    public final boolean start(int flags) {
        Thread thread = new Thread(this);
        // NORM_PRIORITY + 3 is 8.
        thread.setPriority(Thread.NORM_PRIORITY + 3);
        thread.start();
        latch.waitSignal();
        // Reports false if handler is already null by the time the wait ends.
        return isRunning();
    }

    public boolean isRunning() {
        synchronized (latch) {
            return handler != null;
        }
    }

    private boolean sendMessage(Message msg) {
        if (msg == null) return false;

        synchronized (latch) {
            if (handler == null) return false;

            return handler.sendMessage(msg);
        }

    }

    public final boolean sendMessageAtFront(Message msg) {
        if (msg == null) return false;

        synchronized (latch) {
            if (handler == null) return false;

            return handler.sendMessageAtFrontOfQueue(msg);
        }
    }

    public final boolean sendEmpty(int what) {
        synchronized (latch) {
            if (handler == null) return false;

            // sendMessage locks latch again, which a Java monitor allows on the thread that
            // already holds it.
            return sendMessage(handler.obtainMessage(what));
        }

    }

    public final boolean sendInt(int what, int arg1) {
        synchronized (latch) {
            if (handler == null) return false;

            // arg2 is always 0 in these helpers.
            return sendMessage(handler.obtainMessage(what, arg1, 0));
        }
    }

    public final boolean sendWhatObject(int what, Object obj) {
        synchronized (latch) {
            if (handler == null) return false;

            return sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public final boolean sendWithArgs(int what, int arg1, Object obj) {
        synchronized (latch) {
            if (handler == null) return false;

            return sendMessage(handler.obtainMessage(what, arg1, 0, obj));
        }
    }

    public final boolean post(Runnable r) {
        synchronized (latch) {
            if (handler == null) return false;

            return handler.post(r);
        }
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        synchronized (latch) {
            if (handler == null) return false;

            return handler.postDelayed(r, delayMillis);
        }
    }

    public final void removeAll() {
        synchronized (latch) {
            if (handler == null) return;

            // A null token removes every pending callback and message.
            handler.removeCallbacksAndMessages(null);
        }

    }

    public final void removeCallback(Runnable r) {
        synchronized (latch) {
            if (handler == null) return;

            handler.removeCallbacks(r);
        }

    }

    public void quit() {
        synchronized (latch) {
            if (handler != null) {
                Looper oldLooper = handler.getLooper();
                // Posting the quitter, rather than quitting directly, lets work already queued run
                // first. Clearing handler at once makes every later send fail.
                handler.post(new LooperQuitter(this, oldLooper));
                handler = null;
            }
        }
    }

    protected void onInit() {
        logger.verbose("WorkThread.init2()");
    }

    protected void onFinish() {
        synchronized (latch) {
            handler = null;
        }
        logger.verbose("WorkThread.fini()");
    }

    @Override
    public void run() {
        // prepare must come before the Handler is built, because a Handler made without a looper
        // argument binds to the current thread's looper.
        Looper.prepare();
        logger.verbose("WorkThread.init()");
        handler = new Handler(new WorkHandlerCallback(this));
        // The signal comes before onInit, so start can return and senders can queue messages while
        // onInit is still running; those messages are handled only once loop starts.
        latch.signal();
        onInit();
        Looper.loop();
        // Reached once the looper stops.
        onFinish();
    }

    protected boolean handleMessage2(Message msg) {
        // By default no message is handled; subclasses override this to act on what.
        return false;
    }
}
