/*
 * Sends PLU records to a weighing barcode scale over a TCP socket on port 4001, on a pooled
 * background thread. It connects to the address in the inherited info and optionally sends a clear
 * command, then waits 20 seconds. It then converts each entity with commodityToPLU_BLC and writes
 * it through sendMessage_btye. Outcome is reported through BarcodeScaleCallback in this order:
 * connect result, clearing, start, per-record progress, then over or error.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.utils.StringConvert;
import com.ixletro.zlsocket.utils.ThreadPoolExeManager;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * 计量型条码秤，通过 4001 端口下发 PLU 数据
 */

public class BalanceBarcodeScale extends BaseBarcodeScale {
    private static final String TAG = "BalanceBarcodeScale";

    public BalanceBarcodeScale(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public void sendPluData(final List<PluMessageEntity> pluMessageEntityList_list, final BarcodeScaleCallback callback) {
        // A null or empty list, or a null callback, returns silently with no callback at all.
        if (pluMessageEntityList_list == null || pluMessageEntityList_list.size() <= 0 || callback == null) {
            return;
        }

        // The work runs on a pool thread, so this method returns before any callback fires.
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                boolean connected = false;
                try {
                    socket = new Socket(info.getIpAddress(), 4001);
                    if (socket.isConnected()) {
                        connected = true;
                        callback.connectSuccess();
                    } else {
                        // Makes at most 10 further attempts, 100 ms apart, stopping once a socket
                        // reports connected.
                        for (int i = 0; !connected && i < 10; i++) {
                            socket = new Socket(info.getIpAddress(), 4001);
                            Thread.sleep(100);
                            if (socket.isConnected()) {
                                connected = true;
                                callback.connectSuccess();
                            } else {
                                connected = false;
                                // 第 9 次重试仍未连上时通知失败
                                if (i == 8) {
                                    callback.connectFail(info.getName());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a refused connection or an interrupted sleep,
                    // reports connectFail and leaves connected false, so the error branch below
                    // also runs.
                    e.printStackTrace();
                    connected = false;
                    callback.connectFail(info.getName());
                }

                if (connected) {
                    // When cleaning is requested, the clear command goes first and the thread
                    // sleeps 20 seconds before any PLU is sent.
                    if (info.isClean()) {
                        callback.clearing();
                        sendMessage_btye(new byte[]{0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, (byte) 0x90, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xa4, 0x04}, socket);
                        try {
                            Thread.sleep(1000 * 20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.startSyncPlu();
                    for (int i = 0; i < pluMessageEntityList_list.size(); i++) {
                        PluMessageEntity pluMessageEntity = pluMessageEntityList_list.get(i);
                        // A record yielding a null or empty string gets no progress callback, so
                        // nowIndex can jump: with 3 records where the second is empty, progress
                        // reports 1 of 3, then 3 of 3.
                        String dataStr = commodityToPLU_BLC(pluMessageEntity, info.getDepartmentnum());
                        if (dataStr != null && !dataStr.equals("")) {
                            sendMessage_btye(StringConvert.convertStringToBytesForTMC(dataStr), socket);
                            callback.loadSyncPlu(pluMessageEntityList_list.size(), (i + 1));
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        socket.shutdownOutput();
                        socket.shutdownInput();
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs in finally, so completion is reported even if closing the socket
                        // throws.
                        callback.overSyncPlu(info.getName());
                    }
                } else {
                    // Every path to this branch has already reported connectFail.
                    callback.errorSyncPlu("连接失败", info.getName());
                }
            }
        });
    }
}
