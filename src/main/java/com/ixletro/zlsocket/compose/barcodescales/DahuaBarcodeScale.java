/*
 * Pushes a PLU list to a scale over TCP port 4001 on a pool thread and reports progress through
 * BarcodeScaleCallback. The worker connects, retrying on timeout. It may clear the scale, sends a
 * barcode-format command only when the scale's reported style lacks the chosen code, and then
 * sends a header and one command per item before closing. Callbacks come in the order
 * connectSuccess, clearing when cleaning, startSyncPlu, loadSyncPlu per sent item and overSyncPlu,
 * or else only connectFail. The static defstyle is written by one sync and read by the format
 * switch, so every instance shares it.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import android.util.Log;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.utils.StringConvert;
import com.ixletro.zlsocket.utils.ThreadPoolExeManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * 大华条码秤
 */
public class DahuaBarcodeScale extends BaseBarcodeScale {
    private static final String TAG = "DahuaBarcodeScale";
    /**
     * Shared by every instance because it is static. It holds the line the scale returns to "!0N",
     * and the barcode-style switch below searches it for the style code. It is only updated when a
     * retry connect succeeds, and emptied when the first connect succeeds.
     */
    private static String defstyle = "";

    public DahuaBarcodeScale(DeviceInfo data) {
        super(data);
    }

    @Override
    public void sendPluData(List<PluMessageEntity> pluData, BarcodeScaleCallback callback) {
        // A null or empty list, or a null callback, returns at once with no callback and nothing
        // sent.
        if (pluData == null || pluData.size() <= 0)
            return;
        if (callback == null) {
            return;
        }
        // All network work and every callback below run on a pool thread, not on the caller's
        // thread.
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                boolean connected = false;
                try {
                    socket = new Socket();
                    try {
                        // A timeout is swallowed so that isConnected decides what follows; any
                        // other connect error, such as a refused connection, jumps to the outer
                        // catch and ends in connectFail.
                        socket.connect(new InetSocketAddress(info.getIpAddress(), 4001), 3* 1000);
                    } catch (SocketTimeoutException e) {
                    }
                    if (socket.isConnected()) {
                        connected = true;
                        defstyle = "";
                        callback.connectSuccess();
                    } else {
                        int count = 0;
                        // Up to 10 more tries, each on a new socket, of 1 s plus a 100 ms pause. The
                        // worst case is about 3 + 10 × 1.1 = 14 s before connectFail.
                        while (!connected && count < 10) {
                            count++;
                            socket = new Socket();
                            try {
                                socket.connect(new InetSocketAddress(info.getIpAddress(), 4001), 1 * 1000);
                            } catch (SocketTimeoutException e) {
                            }
                            Thread.sleep(100);
                            if (socket.isConnected()) {
                                connected = true;
                                OutputStream outputStream = socket.getOutputStream();
                                // Only a retry connect asks the scale for its current style with
                                // "!0N" and blocks on one reply line; the first-try path skips
                                // this, so the format command below is always sent in that case.
                                outputStream.write(StringConvert.convertStringToBytesForTMC("!0N"));
                                outputStream.flush();
                                InputStream inputStream = socket.getInputStream();
                                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                                defstyle = in.readLine();
                                callback.connectSuccess();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, including one from the style query after a retry connect
                    // succeeded, leaves connected false and leads to connectFail.
                    connected = false;
                    e.printStackTrace();
                }
                if (connected) {
                    if (info.isClean()) {
                        callback.clearing();
                        // The two clear commands get no reply read back; the fixed 20 s pause is
                        // the only wait before the sync commands follow.
                        sendMessage_btye(StringConvert.convertStringToBytesForTMC("!0IA"), socket);
                        sendMessage_btye(StringConvert.convertStringToBytesForTMC("!0HA"), socket);
                        Log.i(TAG, "正在清除历史数据...");
                        try {
                            Thread.sleep(1000 * 20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i(TAG, "开始同步...");
                    callback.startSyncPlu();

                    /*秤上当前条码格式与所选不符时才下发条码格式设置*/
                    switch (info.getBarcodeStyle()) {
                        case SUBTOTAL_13:
                            String s = "!0O010503010501" + info.getQuantile() + "0100000100010001000000000000000001";
                            if (defstyle.indexOf("0501") == -1) {
                                sendMessage_btye(StringConvert.convertStringToBytesForTMC(s), socket);
                            }
                            break;
                        case WEIGHT_13:
                            String s2 = "!0O010503010502" + info.getQuantile() + "0100000100010001000000000000000001";
                            if (defstyle.indexOf("0502") == -1) {
                                sendMessage_btye(StringConvert.convertStringToBytesForTMC(s2), socket);
                            }
                            break;
                        case WEIGHT_SUBTOTAL_18:
                            String s3 = "!0O010503010702" + info.getQuantile() + "0100000100010001000000000000000001";
                            if (defstyle.indexOf("0702") == -1) {
                                sendMessage_btye(StringConvert.convertStringToBytesForTMC(s3), socket);
                            }
                            break;
                        case SUBTOTAL_WEIGHT_18:
                            String s4 = "!0O010503010701" + info.getQuantile() + "0100000100010001000000000000000001";
                            if (defstyle.indexOf("0701") == -1) {
                                sendMessage_btye(StringConvert.convertStringToBytesForTMC(s4), socket);
                            }
                            break;
                    }

                    String data = "!0Z01A";
                    // The header is "!0Z01A", then the branch name passed through getWordCode,
                    // then "0000B"; it is sent once, before any item.
                    data = data + StringConvert.getWordCode(info.getBranchname()) + "0000B";
                    byte[] bytes = StringConvert.convertStringToBytesForTMC(data);
                    sendMessage_btye(bytes, socket);
                    for (int i = 0; i < pluData.size(); i++) {
                        // commodityToPLU comes from the base class. A null or empty result skips
                        // the send and the progress call but still costs the 500 ms pause, so
                        // loadSyncPlu can skip numbers. With 100 items the loop takes at least 50
                        // s.
                        String str = commodityToPLU(pluData.get(i), info.getDepartmentnum());
                        if (str != null && !str.equals("")) {
                            sendMessage_btye(StringConvert.convertStringToBytesForTMC(str), socket);
                            Log.i(TAG, "正在同步第" + (i + 1) + "条商品数据");
                            callback.loadSyncPlu(pluData.size(), i + 1);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // overSyncPlu in finally fires even when closing throws, and errorSyncPlu
                        // comes first in that case.
                        socket.shutdownOutput();
                        socket.shutdownInput();
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.errorSyncPlu(e.getMessage(), info.getName());
                    } finally {
                        callback.overSyncPlu(info.getName());
                    }

                } else {
                    // Reached when the first connect and all retries failed or threw.
                    callback.connectFail(info.getName());
                }
            }
        });
    }
}
