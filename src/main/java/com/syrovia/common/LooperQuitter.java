/*
 * Quits the given looper when run; because it is posted to that looper's queue, messages queued
 * earlier are handled first.
 */
package com.syrovia.common;

import android.os.Looper;

final class LooperQuitter implements Runnable {
    private Looper oldLooper;

    LooperQuitter(WorkThread thread, Looper oldLooper) {
        this.oldLooper = oldLooper;
    }

    @Override
    public final void run() {
        oldLooper.quit();
    }
}
