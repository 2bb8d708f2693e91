/*
 * Pushes a PLU list to a scale through an AclasLSTool instance, driven by its listener rather than
 * by a worker thread of its own. startSyncPlu fires before the connect. Init then reports through
 * onInit, and on success the whole list goes out in one syncPLuMessage call with the barcode style
 * and department number. Every ending path (connect failure, send result or error) posts to a
 * main-looper Handler that calls UnInit, so the tool is torn down on the main thread after the
 * callback.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.PluMessageEntity;

import java.util.List;

/**
 * 鼎健
 */
public class DingjianBarcodeScale extends BaseBarcodeScale {
    private static final String TAG = "DingjianBarcodeScale";

    public DingjianBarcodeScale(DeviceInfo data) {
        super(data);
    }

    @Override
    public void sendPluData(final List<PluMessageEntity> pluData, final BarcodeScaleCallback callback) {
        if (pluData == null || pluData.size() <= 0)
            return;
        if (callback == null) {
            return;
        }

        AclasLSTool aclasLSTool = new AclasLSTool();
        // dispatchMessage is overridden, so any message, whatever its content, triggers UnInit.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                aclasLSTool.UnInit();
            }
        };
        callback.startSyncPlu();
        aclasLSTool.Init(info.getIpAddress(), new AclasLSTool.AclasLsToolListener() {
            @Override
            public void onInit(boolean isSuccess, String message) {
                if (isSuccess) {
                    callback.connectSuccess();
                    aclasLSTool.syncPLuMessage(pluData, info.getBarcodeStyle(), info.getDepartmentnum());
                } else {
                    callback.connectFail(info.getName());
                    handler.sendMessage(Message.obtain());
                }
            }

            @Override
            public void onSendData(boolean isSuccess, String message) {
                if (isSuccess){
                    // The list goes out as one batch, so progress is reported once as 1 of 1.
                    callback.loadSyncPlu(1,1);
                    callback.overSyncPlu(info.getName());
                }else {
                    callback.errorSyncPlu(message,info.getName());
                }
                handler.sendMessage(Message.obtain());
            }

            @Override
            public void onError(String message) {
                callback.errorSyncPlu(message,info.getName());
                handler.sendMessage(Message.obtain());
            }
        });
    }
}
