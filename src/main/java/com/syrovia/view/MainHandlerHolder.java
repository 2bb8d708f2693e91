/*
 * Lazily creates one Handler on the main looper at the first request and reuses it after that. The
 * synchronized getter keeps concurrent first calls from creating two.
 */
package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;

public abstract class MainHandlerHolder {

    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
