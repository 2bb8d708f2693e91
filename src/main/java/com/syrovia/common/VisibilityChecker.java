/*
 * Recomputes the application's visibility and active activity, and tells listeners when either
 * changes. It works on BaseApplication's static state. pendingChecks, guarded by stateLock,
 * controls how many more times this runnable reposts itself, while visibility and activeActivity
 * hold the last values dispatched.
 */
package com.syrovia.common;

import android.app.Activity;

import com.syrovia.view.DzWindow;
import com.syrovia.view.MainHandlerHolder;

final class VisibilityChecker implements Runnable {
    @Override
    public final void run() {
        synchronized (BaseApplication.stateLock) {
            // The counter drops on every run; while it stays above zero, another run follows 300
            // ms later.
            if (--BaseApplication.pendingChecks > 0) {
                MainHandlerHolder.getMainHandler().postDelayed(this, 300l);
            }
        }

        try {
            BaseApplication.Visibility visibility;
            // A screen that is off gives Hidden. With the screen on, any foreground state other
            // than Visible counts as Locked.
            if (!BaseApplication.isScreenOn()) {
                visibility = BaseApplication.Visibility.Hidden;
            } else if (BaseApplication.getForegroundVisibility() == BaseApplication.Visibility.Visible) {
                visibility = BaseApplication.Visibility.Visible;
            } else {
                visibility = BaseApplication.Visibility.Locked;
            }

            // Listeners hear only changes, and visibility goes out under event code 2.
            if (visibility != BaseApplication.visibility) {
                BaseApplication.visibility = visibility;

                if (BaseApplication.logger.isDebugEnabled()) {
                    BaseApplication.logger.debug("Application's visibility is changed to " + visibility);
                }
                BaseApplication.listeners.dispatch(2, visibility);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A separate try keeps a failure above from skipping the active-activity update, which
        // goes out under code 3.
        try {
            Activity activity = DzWindow.getActiveActivity();
            if (activity != BaseApplication.activeActivity) {
                BaseApplication.activeActivity = activity;
                if (BaseApplication.logger.isDebugEnabled()) {
                    BaseApplication.logger.debug("Active activity is changed to " + activity);
                }
                BaseApplication.listeners.dispatch(3, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
