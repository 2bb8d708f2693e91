/*
 * Pushes a PLU list to a scale through the AclasLSTool SDK. Init connects, and onInit converts the
 * entities with getPluData and sends them as one array. startSyncPlu fires before the connect, and
 * the send result arrives in onSendData. A connect failure, a send result or an error each post to
 * a main-looper Handler whose UnInit releases the tool. The listener's clear, receive and hot-key
 * callbacks are empty, so those events are ignored.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.compose.barcodescales.AclasLSToolSdk.AclasLSTool;
import com.ixletro.zlsocket.compose.barcodescales.AclasLSToolSdk.AclasLSTool.AclasLsToolListener;
import com.ixletro.zlsocket.compose.barcodescales.AclasLSToolSdk.AclasLSTool.St_Plu_Data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 鼎健
 */
public class DingjianBarcodeScale2 extends BaseBarcodeScale {
    private static final String TAG = "DingjianBarcodeScale";

    public DingjianBarcodeScale2(DeviceInfo data) {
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
        // Any message posted here runs UnInit on the main thread, whatever its content.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                aclasLSTool.UnInit();
            }
        };

        callback.startSyncPlu();
        aclasLSTool.Init(info.getIpAddress(), new AclasLsToolListener() {
            @Override
            public void onInit(boolean isSuccess, String message) {
                if (isSuccess) {
                    callback.connectSuccess();
                    try {
                        // A parse failure in getPluData is a RuntimeException. It is caught here
                        // and routed through onError, which reports errorSyncPlu and releases the
                        // tool, and nothing is sent in that case.
                        aclasLSTool.sendPluArray(getPluData(aclasLSTool, pluData, info.getBarcodeStyle(), info.getDepartmentnum()));
                    } catch (RuntimeException e) {
                        onError(e.getMessage());
                    }
                } else {
                    callback.connectFail(info.getName());
                    handler.sendMessage(Message.obtain());
                }
            }

            @Override
            public void onSendData(boolean isSuccess, boolean isPLU, String message) {
                if (isSuccess){
                    // The array goes out in one call, so progress is reported once as 1 of 1.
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

            @Override
            public void onDataClearCompleted(boolean b) {

            }

            @Override
            public void onRecvPluData(AclasLSTool.St_Plu_Data st_plu_data, int i) {

            }

            @Override
            public void onRecvPluNoteData(ArrayList<AclasLSTool.St_Plu_Data> arrayList) {

            }

            @Override
            public void onRecvHotKeyData(ArrayList<AclasLSTool.St_HotKey> arrayList) {

            }

            @Override
            public void onSendHotKey(boolean b, String s) {

            }

        });
    }

    /**
     * Builds the tool's PLU records from the entities. A parse failure on the PLU number, barcode,
     * price, type, tare or department throws, and onInit reports it through onError.
     */
    private ArrayList<St_Plu_Data> getPluData(AclasLSTool aclasLSTool, List<PluMessageEntity> pluMessageEntities, DeviceInfo.BarcodeStyle barcodeStyle, String departmentnum) {
        ArrayList<St_Plu_Data> stPlu_dataArrayList = new ArrayList<St_Plu_Data>();
        for (PluMessageEntity entity : pluMessageEntities) {
            // St_Plu_Data is an inner class, so each record is created from the tool instance.
            St_Plu_Data stPlu_data = aclasLSTool.new St_Plu_Data();
            Pattern pattern = Pattern.compile("^[0-9]\\d*$");
            // The barcode must be one or more digits. "12345" passes, while an empty barcode or
            // one with a letter fails, and that entity is then skipped silently, so the array can
            // be shorter than the input or even empty. A null barcode makes matcher throw.
            Matcher m = pattern.matcher(entity.getBarcode());
            boolean isNum = m.find();
            if (isNum){
                stPlu_data.iPluNo = Integer.parseInt(entity.getPlu());
                // parseInt rejects values above 2147483647, so a 13-digit barcode such as
                // "6901234567892" throws and aborts the whole send through onError.
                stPlu_data.iPluCode = Integer.parseInt(entity.getBarcode());
                stPlu_data.strName = entity.getCommodityName();
                stPlu_data.dPrice = Float.parseFloat(entity.getPrice());
                // Type "0" maps to package type 0 and unit 4; any other integer maps to 1 and 10.
                if (Integer.parseInt(entity.getType()) == 0) {
                    stPlu_data.ucPkgType = 0;
                    stPlu_data.ucUnit = 4;
                } else {
                    stPlu_data.ucPkgType = 1;
                    stPlu_data.ucUnit = 10;
                }
                // An empty or null tare gives a package weight of 0.
                if (!TextUtils.isEmpty(entity.getTare())) {
                    stPlu_data.dPkgWeight = Float.parseFloat(entity.getTare());
                } else {
                    stPlu_data.dPkgWeight = 0;
                }
                stPlu_data.ucLabelNo = 1;
                // Byte.valueOf accepts only -128 to 127, so a department of "200" throws and
                // aborts the send.
                stPlu_data.ucDepart = Byte.valueOf(departmentnum);
                stPlu_data.ucPkgRange = 0;
                // Only SUBTOTAL_13 gets barcode type 2; every other style gets 46.
                if (barcodeStyle == DeviceInfo.BarcodeStyle.SUBTOTAL_13) {
                    stPlu_data.ucBarcodeType = 2;
                } else {
                    stPlu_data.ucBarcodeType = 46;
                }
                stPlu_dataArrayList.add(stPlu_data);
            }
        }

        return stPlu_dataArrayList;
    }
}
