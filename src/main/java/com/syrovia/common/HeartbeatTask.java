/*
 * Requests a visibility check, then reposts itself on the main handler so it repeats every second.
 */
package com.syrovia.common;

import com.syrovia.view.MainHandlerHolder;

final class HeartbeatTask implements Runnable {
    @Override
    public final void run() {
        BaseApplication.scheduleVisibilityCheck(100l);
        MainHandlerHolder.getMainHandler().postDelayed(this, 1000l);
    }
}
