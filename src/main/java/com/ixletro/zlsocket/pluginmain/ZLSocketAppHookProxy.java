/*
 * Hooks into the uni-app application lifecycle: when the main process starts, onCreate registers
 * ZLSocketModule with the SDK engine under the name "ZLSocket", while the sub-process hook only
 * logs.
 */
package com.ixletro.zlsocket.pluginmain;

import android.app.Application;
import android.util.Log;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class ZLSocketAppHookProxy implements UniAppHookProxy {
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onSubProcessCreate(Application application) {
        UniLogUtils.d(TAG, "onSubProcessCreate");
        Log.d(TAG, "onSubProcessCreate");
    }

    @Override
    public void onCreate(Application application) {
        UniLogUtils.d(TAG, "ZLSocket插件初始化-onCreate ");
        Log.d(TAG, "ZLSocket插件初始化");
        // A failed registration is logged and swallowed, so application startup goes on without
        // the module.
        try {
            UniSDKEngine.registerModule("ZLSocket", ZLSocketModule.class);
        } catch (Exception e) {
            UniLogUtils.d(TAG, "ZLSocket插件异常：" + e.getMessage());
            Log.d(TAG, "ZLSocket插件异常：" + e.getMessage());
            e.printStackTrace();
        }
    }
}
