/*
 * Broadcast receiver that logs each received action at verbose level and then requests a
 * visibility check with argument 100.
 */
package com.syrovia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (BaseApplication.logger.isVerboseEnabled()) {
            BaseApplication.logger.verbose("On screen action: " + intent.getAction());
        }
        BaseApplication.scheduleVisibilityCheck(100l);
    }
}
