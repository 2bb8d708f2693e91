/*
 * Hooks into uni-app start-up to register ZLPortModule under the name "ZLPort", which pages use to
 * reach its methods. The sub-process hook only logs, so registration happens in onCreate alone. A
 * registration failure is logged and start-up carries on without the module.
 */
package com.ixletro.zlport.pluginmain;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class ZLPortAppHookProxy implements UniAppHookProxy {
    private final String TAG = getClass().getSimpleName();
    @Override
    public void onSubProcessCreate(Application application) {
        // 子进程初始化时候Application的onCreate，执行多进程模式下子进程相关初始化
        UniLogUtils.d(TAG,"onSubProcessCreate");
        Log.d(TAG,"onSubProcessCreate");
    }

    @Override
    public void onCreate(Application application) {

        UniLogUtils.d(TAG,"ZLPort插件初始化-onCreate ");
        Log.d(TAG,"ZLPort插件初始化");

        try {
            //注册模块
            UniSDKEngine.registerModule("ZLPort", ZLPortModule.class);
        } catch (WXException e) {
            UniLogUtils.d(TAG,"初始化异常："+e.getMessage());
            Log.d(TAG,"初始化异常："+e.getMessage());
            e.printStackTrace();
        }
    }
}
