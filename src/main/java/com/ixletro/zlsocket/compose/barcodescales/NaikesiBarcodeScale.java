/*
 * Pushes a PLU list to a scale over TCP port 4001 on a pool thread, using the base class's byte
 * builders and sender for this protocol. After connecting, it can clear the PLU table and then
 * sends a fixed barcode-format block. It then wraps one record per item between a "DWL PLU" header
 * and an "END PLU" trailer before closing. Fixed sleeps, not replies, pace every step, since
 * nothing is read from the socket.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.utils.ThreadPoolExeManager;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * 奈科斯
 */
public class NaikesiBarcodeScale extends BaseBarcodeScale {
    private static final String TAG = "NaikesiBarcodeScale";

    public NaikesiBarcodeScale(DeviceInfo data) {
        super(data);
    }

    @Override
    public void sendPluData(final List<PluMessageEntity> pluData, final BarcodeScaleCallback callback) {
        // A null or empty list, or a null callback, returns with no callback and nothing sent.
        if (pluData == null || pluData.size() <= 0)
            return;
        if (callback == null) {
            return;
        }
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                boolean connected = false;
                try {
                    // The Socket(host, port) constructor either connects or throws. A throw lands
                    // in the catch, which reports connectFail, and the else branch further down
                    // then also reports errorSyncPlu, so a failed connect yields both callbacks.
                    socket = new Socket(info.getIpAddress(), 4001);
                    if (socket.isConnected()) {
                        connected = true;
                        callback.connectSuccess();
                    } else {
                        int count = 0;
                        while (!connected && count < 10) {
                            count++;
                            socket = new Socket(info.getIpAddress(), 4001);
                            Thread.sleep(100);
                            if (socket.isConnected()) {
                                connected = true;
                                callback.connectSuccess();
                            } else if (count == 9) {
                                connected = false;
                                callback.connectFail(info.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    connected = false;
                    e.printStackTrace();
                    callback.connectFail(info.getName());
                }
                if (connected) {
                    if (info.isClean()) {
                        callback.clearing();
                        // Clearing is a "CLR PLU" command, a 5 s pause, then "CLR END" and a
                        // further 1 s pause; no reply is read.
                        sendMessage_btye_naikesi(convertStringToBytesForNaikesi("CLR", "PLU"), socket);
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendMessage_btye_naikesi(convertStringToBytesForNaikesi("CLR", "END"), socket);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // 下发条码格式：DWL BAR ... END BAR
                    byte[] bytes = new byte[]{0x44, 0x57, 0x4C, 0x09, 0x42, 0x41, 0x52, 0x09, 0x0D, 0x0A, 0x42, 0x41, 0x52, 0x09, 0x31, 0x09, 0x09,
                            0x31, 0x09, 0x30, 0x09, 0x32, 0x09, 0x32, 0x09, 0x42, 0x32, 0x30, 0x30, 0x46, 0x35, 0x30, 0x30, 0x4C, 0x35, 0x30, 0x30, 0x41,
                            0x30, 0x30, 0x30, 0x41, 0x30, 0x30, 0x30, 0x41, 0x30, 0x30, 0x30, 0x09, 0x0D, 0x0A, 0x45, 0x4E, 0x44, 0x09, 0x42, 0x41, 0x52, 0x09, 0x0D, 0x0A};
                    // The format block is sent every time, whatever barcode style the device info
                    // holds.
                    sendMessage_btye_naikesi(bytes, socket);
                    sendMessage_btye_naikesi(convertStringToBytesForNaikesi("DWL", "PLU"), socket);
                    for (int i = 0; i < pluData.size(); i++) {
                        if (pluData.get(i) != null) {
                            // Each record takes the PLU number, barcode, type, price, name and
                            // indate; tare and department are not passed. Null entries are skipped
                            // without a progress call but still cost the 500 ms pause, so 100
                            // items take at least 50 s.
                            byte[] pluBytes = convertStringToBytesForNaikesi_plu(pluData.get(i).getPlu(), pluData.get(i).getBarcode(), pluData.get(i).getType(),
                                    pluData.get(i).getPrice(), pluData.get(i).getCommodityName(), pluData.get(i).getIndate());
                            sendMessage_btye_naikesi(pluBytes, socket);
                            callback.loadSyncPlu(pluData.size(), i + 1);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The trailer closes the PLU block opened before the loop.
                    sendMessage_btye_naikesi(convertStringToBytesForNaikesi("END", "PLU"), socket);
                    try {
                        // overSyncPlu in finally fires even when closing throws, after
                        // errorSyncPlu has been reported.
                        socket.shutdownOutput();
                        socket.shutdownInput();
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.errorSyncPlu(e.getMessage(), info.getName());
                    } finally {
                        callback.overSyncPlu(info.getName());
                    }
                } else {
                    callback.errorSyncPlu("连接失败", info.getName());
                }
            }
        });
    }
}
