/*
 * Relays activity lifecycle events to static hooks on BaseApplication. Each callback forwards only
 * for activities that are not BaseActivity instances, and only while BaseApplication.application
 * is a BaseApplication; instanceof is false on null, so nothing is forwarded before that field is
 * set. Start, resume, pause and stop also request a visibility check with argument 100 for every
 * activity, whatever its type.
 */
package com.syrovia.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syrovia.view.BaseActivity;

final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!(activity instanceof BaseActivity) && BaseApplication.application instanceof BaseApplication) {
            BaseApplication.activityCreated();
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // The check is requested before the type test, so BaseActivity starts trigger it too;
        // resume, pause and stop follow the same order.
        BaseApplication.scheduleVisibilityCheck(100l);

        if (!(activity instanceof BaseActivity) && BaseApplication.application instanceof BaseApplication) {
            BaseApplication.activityStarted();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        BaseApplication.scheduleVisibilityCheck(100l);

        if (!(activity instanceof BaseActivity) && BaseApplication.application instanceof BaseApplication) {
            BaseApplication.activityResumed();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        BaseApplication.scheduleVisibilityCheck(100l);

        if (!(activity instanceof BaseActivity) && BaseApplication.application instanceof BaseApplication) {
            BaseApplication.activityPaused();
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        BaseApplication.scheduleVisibilityCheck(100l);

        if (!(activity instanceof BaseActivity) && BaseApplication.application instanceof BaseApplication) {
            BaseApplication.activityStopped();
        }
    }

    /**
     * Like create and destroy, saving state forwards without requesting a visibility check.
     */
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (!(activity instanceof BaseActivity) && BaseApplication.application instanceof BaseApplication) {
            BaseApplication.activitySaveInstanceState();
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (!(activity instanceof BaseActivity) && BaseApplication.application instanceof BaseApplication) {
            BaseApplication.activityDestroyed();
        }
    }
}
