/*
 * On uni-app application startup, registers ZLBluetoothModule as "MyUniPlugin" and
 * ZLBluetoothModule2 as "MyUniPlugin-TagPrint". It then hands the MyBluetooth singleton a new
 * MyDialog together with the Application. A WXException from either registration is logged and
 * swallowed; because registration comes first, the MyBluetooth setup is then skipped.
 */
package com.veltavo.zlbluetooth.pluginmain;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.common.WXException;
import com.veltavo.zlbluetooth.compose.MyBluetooth;
import com.veltavo.zlbluetooth.compose.MyDialog;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class ZLBluetoothAppHookProxy implements UniAppHookProxy {

    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onSubProcessCreate(Application application) {
        // Sub-processes get no registration or Bluetooth setup; the event is only logged.
        UniLogUtils.d(TAG,"onSubProcessCreate");
        Log.d(TAG, "onSubProcessCreate");
    }

    @Override
    public void onCreate(Application application) {
        UniLogUtils.d(TAG,"ZLBluetooth插件初始化-onCreate ");
        Log.d(TAG, "ZLBluetooth插件初始化");
        try {
            UniSDKEngine.registerModule("MyUniPlugin", ZLBluetoothModule.class);
            UniSDKEngine.registerModule("MyUniPlugin-TagPrint", ZLBluetoothModule2.class);

            //初始化蓝牙库
            MyDialog dialog = new MyDialog();
            MyBluetooth.getInstance().setMyDialog(dialog,application);
        } catch (WXException e) {
            e.printStackTrace();
            UniLogUtils.e(TAG,e.getMessage());
            Log.e(TAG, e.getMessage());
        }
    }
}
