/*
 * Pushes a PLU list to a scale over UDP on a pool thread. The worker binds local port 9000 with a
 * 5 s receive timeout and sends a fixed hex command, plus a second one when cleaning. It turns the
 * list into hex command strings with ACS_TM_Util.Commodity2PLUCommand and sends each one through
 * the base class's sendUDP. Any exception stops the run and reports errorSyncPlu, and the socket
 * is closed in every case.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.utils.StringConvert;
import com.ixletro.zlsocket.utils.ThreadPoolExeManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 吉警
 */
public class JijingBarcodeScale extends BaseBarcodeScale {
    private static final String TAG = "JijingBarcodeScale";


    public JijingBarcodeScale(DeviceInfo data) {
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
                DatagramSocket mUDPSocket = null;
                boolean synced = false;
                try {
                    byte[] receBuf = new byte[1024];
                    // The local port is fixed. While port 9000 is already bound, for example by
                    // another sync still running, the constructor throws and errorSyncPlu is
                    // reported.
                    mUDPSocket = new DatagramSocket(9000);
                    InetAddress addr = InetAddress.getByName(info.getIpAddress());
                    DatagramPacket rec = new DatagramPacket(receBuf, receBuf.length);
                    mUDPSocket.setSoTimeout(5000);
                    List<String> list = new ArrayList<>();
                    if (info.isClean()) {
                        callback.clearing();
                        // clearing is reported before these sends, while startSyncPlu comes only
                        // after the list has been converted.
                        sendUDP(5, StringConvert.hexStringToBytes2("03ff30ff0000000000003300"), mUDPSocket, addr, rec, 0, false);
                        sendUDP(5, StringConvert.hexStringToBytes2("03ff42ff010000000000000100004100"), mUDPSocket, addr, rec, 0, false);
                        // Cleaning passes mode 2 to the converter, and a plain sync passes 1.
                        list = ACS_TM_Util.Commodity2PLUCommand(pluData, 2);
                    } else {
                        sendUDP(5, StringConvert.hexStringToBytes2("03ff30ff0000000000003300"), mUDPSocket, addr, rec, 0, false);
                        list = ACS_TM_Util.Commodity2PLUCommand(pluData, 1);
                    }
                    callback.startSyncPlu();
                    // Progress counts commands, not items, because the converter's list need not
                    // match pluData.size().
                    for (int i = 0; i < list.size(); i++) {
                        sendUDP(5, StringConvert.hexStringToBytes2(list.get(i)), mUDPSocket, addr, rec, 0, false);
                        callback.loadSyncPlu(list.size(), i + 1);
                    }
                    synced = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.errorSyncPlu(e.getMessage(), info.getName());
                } finally {
                    if (mUDPSocket != null) {
                        mUDPSocket.close();
                    }
                    // Fires only when no error was reported. This scale reports neither
                    // connectSuccess nor connectFail.
                    if (synced) {
                        callback.overSyncPlu(info.getName());
                    }
                }
            }
        });
    }
}
