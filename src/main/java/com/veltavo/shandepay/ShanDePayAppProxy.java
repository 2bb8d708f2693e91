/*
 * Registers ShanDePayModule with the uni-app engine under the JS name "ShanDePay" when the host
 * application starts. A registration exception is logged to both the uni-app and Android logs and
 * swallowed, so application startup still continues.
 */
package com.veltavo.shandepay;

import android.app.Application;
import android.util.Log;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class ShanDePayAppProxy implements UniAppHookProxy {
    private final String TAG = "ShanDePay_AppProxy";

    /**
     * Nothing is registered for sub-processes; only the main-process onCreate below sets up the
     * module.
     */
    @Override
    public void onSubProcessCreate(Application application) {
    }

    @Override
    public void onCreate(Application application) {

        UniLogUtils.d(TAG, "插件初始化");
        Log.d(TAG, "插件初始化");
        try {
            UniSDKEngine.registerModule("ShanDePay", ShanDePayModule.class);
        } catch (Exception e) {
            UniLogUtils.d(TAG, "ShanDePay异常：" + e.getMessage());
            Log.d(TAG, "ShanDePay异常：" + e.getMessage());
            e.printStackTrace();
        }
    }
}
