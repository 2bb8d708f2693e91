/*
 * Sends products to a scale over a raw TCP socket on a pool thread, using a byte protocol built by
 * StringConvert and inherited helpers. The port comes from the last octet of the device IP. Once
 * connected, an optional two-byte clear command is sent. Then, for each product, three converted
 * strings (PLU, name, status) are joined into one byte message and sent with a 500 ms gap. The
 * socket is closed at the end, and overSyncPlu is sent whenever a connection was made.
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
 * 思岗
 */

public class SigangBarcodeScale extends BaseBarcodeScale {
    private static final String TAG = "SigangBarcodeScale";

    public SigangBarcodeScale(DeviceInfo info) {
        super(info);
    }

    /**
     * 同步PLU
     *
     * @param pluData 数据
     * @param lisenter 回调
     */
    @Override
    public void sendPluData(final List<PluMessageEntity> pluData, final BarcodeScaleCallback lisenter) {
        // No data or no callback means nothing runs and no callback is ever made.
        if (pluData == null || pluData.size() <= 0 || lisenter == null) {
            return;
        }

        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                boolean connected = false;
                // A dotted address splits into exactly 4 parts; any other count ends in the "IP
                // format" error at the bottom.
                String[] ipParts = info.getIpAddress().split("\\.");
                if (ipParts != null && ipParts.length == 4) {
                    //客户端和端口
                    int port = 2000 + Integer.parseInt(ipParts[3]);
                    try {
                        // The Socket constructor either returns a connected socket or throws, so a
                        // refused or unreachable scale lands in the catch and reports connectFail.
                        socket = new Socket(info.getIpAddress(), port);
                        if (socket.isConnected()) {
                            lisenter.connectSuccess();
                            connected = true;
                        } else {
                            for (int i = 0; !connected && i < 10; i++) {
                                socket = new Socket(info.getIpAddress(), port);
                                Thread.sleep(100);//等待一段时间再去连接
                                if (socket.isConnected()) {
                                    lisenter.connectSuccess();
                                    connected = true;
                                } else {
                                    // 第 9 次尝试时报告连接失败
                                    if (i == 8) {
                                        lisenter.connectFail(info.getName());
                                    }
                                }
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        lisenter.connectFail(info.getName());
                    }

                    if (connected) {
                        if (info.isClean()) {
                            //清空之前的数据
                            lisenter.clearing();
                            // With the clean flag set, this fixed two-byte command is written on
                            // the same socket before any product data.
                            byte[] bytes = new byte[]{(byte) 0xF2, (byte) 0x25};
                            sendMessage_byte_sigang(bytes, socket);
                        }
                        lisenter.startSyncPlu();
                        for (int i = 0; i < pluData.size(); i++) {

                            // Each product becomes three separate strings, and the status string
                            // also carries the device's department number.
                            String plu = commodityToPLU_SG(pluData.get(i));
                            String name = commodityToPLU_sigang_name(pluData.get(i));
                            String status = commodityToPLU_sigang_status(pluData.get(i), info.getDepartmentnum());
                            // A product whose PLU string comes out null or empty is skipped
                            // without a progress report or an error, so it never affects the final
                            // callback.
                            if (plu != null && !plu.equals("")) {
                                byte[] bs = StringConvert.convertStringToBytesForSiGang(plu, status, name);
                                sendMessage_byte_sigang(bs, socket);
                                lisenter.loadSyncPlu(pluData.size(), i + 1);
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        lisenter.errorSyncPlu("连接失败", info.getName());
                    }

                    try {
                        if (socket != null) {
                            // Output and then input are shut down before close. socket is still
                            // null here only when the first connect threw.
                            socket.shutdownOutput();
                            socket.shutdownInput();
                            socket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        lisenter.errorSyncPlu(e.getMessage(), info.getName());
                    }finally {
                        // The success callback sits in finally, so it fires for any connected run,
                        // even after a close failure has already been reported through
                        // errorSyncPlu.
                        if (connected) {
                            lisenter.overSyncPlu(info.getName());
                        }
                    }
                } else {
                    // Reached only when the address does not split into four parts; no connect is
                    // attempted.
                    lisenter.errorSyncPlu("IP格式解析错误", info.getName());
                }
            }
        });

    }
}
