package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the uni-app runtime's hook interface: the host calls onCreate on each hook class
 * listed in assets/dcloud_uniplugins.json when the application starts.
 */
public interface UniAppHookProxy {
    void onSubProcessCreate(Application application);

    void onCreate(Application application);
}
