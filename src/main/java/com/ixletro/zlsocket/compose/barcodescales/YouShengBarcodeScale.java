/*
 * Sends products to a scale over a TCP socket on port 4001 from a pool thread. After connecting,
 * it optionally pauses for a clear step. It then sends one fixed command followed by one
 * TMC-encoded message per product, converted with the device's department number, with a 500 ms
 * gap between products. After closing the socket it ends with overSyncPlu, or errorSyncPlu if any
 * product failed to convert. A failed connect gives connectFail and then errorSyncPlu.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.utils.StringConvert;
import com.ixletro.zlsocket.utils.ThreadPoolExeManager;

import java.net.Socket;
import java.util.List;

/**
 * 优盛
 */

public class YouShengBarcodeScale extends BaseBarcodeScale {
    private static final String TAG = "YouShengBarcodeScale";
    public YouShengBarcodeScale(DeviceInfo info) {
        super(info);
    }

    @Override
    public void sendPluData(final List<PluMessageEntity> pluData, final BarcodeScaleCallback callback) {
        // Empty data or a null callback returns without starting a thread or calling back.
        if (pluData == null || pluData.size() <= 0 || callback == null) {
            return;
        }

        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Socket socket=null;
                boolean connected = false;
                try{
                    // The Socket constructor returns connected or throws, so refusal or a timeout
                    // goes to the catch and produces connectFail.
                    socket=new Socket(info.getIpAddress(), 4001);
                    if(socket.isConnected()){
                        callback.connectSuccess();
                        connected=true;
                    }else{
                        for (int i = 0; !connected&&i <10; i++) {
                            socket=new Socket(info.getIpAddress(), 4001);
                            Thread.sleep(100);//等待一段时间再去连接
                            if(socket.isConnected()){
                                callback.connectSuccess();
                                connected=true;
                            }else{
                                // 第 9 次尝试时报告连接失败
                                if(i==8){
                                    callback.connectFail(info.getName());
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    callback.connectFail(info.getName());
                }
                if (connected) {
                    if (info.isClean()) {
                        //清空之前的数据
                        callback.clearing();
                        try {
                            // With the clean flag set, the thread only waits 20 seconds after the
                            // clearing callback before sending anything.
                            Thread.sleep(20000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    //第一个轮询
                    byte[] bytes= StringConvert.convertStringToBytesForTMC("!0O010503010501000100000100010001000000000000000001");
                    sendMessage_btye(bytes, socket);

                    // A product that fails to convert makes the whole sync end in errorSyncPlu.
                    boolean dataError = false;
                    for (int i = 0; i < pluData.size(); i++) {
                        // A null or empty result marks the whole run as failed, but the loop
                        // carries on and still sends the remaining products.
                        String plu = commodityToPLU_YS(pluData.get(i), info.getDepartmentnum());
                        if(plu!=null&&!plu.equals("")){
                            byte[] bs = StringConvert.convertStringToBytesForTMC(plu);
                            sendMessage_btye(bs, socket);
                            callback.loadSyncPlu(pluData.size(),i+1);
                        }else{
                            dataError = true;
                        }
                        try {
                            // The 500 ms pause follows each product, whether it was sent or
                            // skipped.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // socket cannot be null here, because connected is set only after a socket
                        // has been created.
                        socket.shutdownOutput();
                        socket.shutdownInput();
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.errorSyncPlu(e.getMessage(),info.getName());
                    }finally {
                        // The final callback runs in finally, so it comes even after a close error
                        // has already been reported through errorSyncPlu.
                        if (dataError) {
                            callback.errorSyncPlu("商品数据异常", info.getName());
                        } else {
                            callback.overSyncPlu(info.getName());
                        }
                    }
                } else {
                    // Any failed connect ends here; connectFail has already been sent by the catch
                    // above.
                    callback.errorSyncPlu("连接失败",info.getName());
                }
            }
        });
    }

}
