/*
 * Routes each message on a WorkThread's handler to that thread's handleMessage2. A true result
 * marks the message handled, so Handler skips its own handleMessage.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

final class WorkHandlerCallback implements Handler.Callback {
    private WorkThread workThread;

    WorkHandlerCallback(WorkThread thread) {
        this.workThread = thread;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        return workThread.handleMessage2(msg);
    }
}
