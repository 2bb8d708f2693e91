/*
 * Receives progress of a PLU sync to a scale: connection result, clearing, start, per-record
 * progress, then finish or error.
 */
package com.ixletro.zlsocket.compose.barcodescales;

/**
 *  条码秤发送信息到秤的相关操作回调
 */

public interface BarcodeScaleCallback {
    void connectSuccess();
    void connectFail(String machineName);
    void clearing();//清空
    void startSyncPlu();
    void loadSyncPlu(int total, int nowIndex);
    void overSyncPlu(String machineName);
    void errorSyncPlu(String msg, String machineName);
}
