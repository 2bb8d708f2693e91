package io.dcloud.weex;

import android.app.Application;

/**
 * Stand-in for the uni-app runtime's older hook interface, called like UniAppHookProxy.
 */
public interface AppHookProxy {
    void onCreate(Application application);
}
