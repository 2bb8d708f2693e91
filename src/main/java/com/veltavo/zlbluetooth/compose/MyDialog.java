/*
 * Builds its view in code rather than from a layout: one button per bonded device and a final
 * cancel button, so with no bonded devices only cancel shows. Picking a device starts the
 * connection and closes the dialog at once, so the connection result arrives later through a
 * main-looper handler, and the callback must still be set by then.
 */
package com.veltavo.zlbluetooth.compose;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletro.zlport.ResponseEntity;
import com.purong.BluetoothPrinter;

/**
 * Lists the bonded Bluetooth devices; picking one saves its address under "BTAddress" in the
 * activity's preferences and connects it as the printer. The answer, 200 once connected or 401,
 * goes to the callback.
 */
public class MyDialog extends DialogFragment {
    /**
     * May stay null; answer then drops the result without failing.
     */
    private MyDialogCallBack callBack;

    public interface MyDialogCallBack {
        void result(ResponseEntity responseEntity);
    }

    public void setCallBack(MyDialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("选择蓝牙打印机");
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            Button item = new Button(getActivity());
            item.setText(device.getName() + "\n" + device.getAddress());
            // Each lambda captures its own loop device, so a click connects exactly the device
            // shown on that button.
            item.setOnClickListener(v -> connect(device));
            list.addView(item);
        }
        TextView cancel = new Button(getActivity());
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            // Dismisses before answering, so the callback sees the dialog already closing.
            dismiss();
            answer(401, "取消设置");
        });
        list.addView(cancel);
        return list;
    }

    private void connect(BluetoothDevice device) {
        Activity activity = getActivity();
        // The address is saved before connecting, so it is kept even when the connection later
        // fails.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("BTAddress", device.getAddress()).apply();
        BluetoothPrinter printer = new BluetoothPrinter(device);
        printer.setAutoReceiveData(true);
        // A main-looper handler, so both the shared-state updates and the callback run on the UI
        // thread.
        printer.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 101 stores the printer and its connected flag and answers 200; 102 answers 401;
                // any other message code is ignored and sends no answer.
                if (msg.what == 101) {
                    MyBluetooth.getInstance().setPrinter(printer);
                    MyBluetooth.getInstance().setPrinterState(printer.isConnected());
                    answer(200, "连接成功");
                } else if (msg.what == 102) {
                    answer(401, "连接失败");
                }
            }
        });
        printer.openConnection();
        MyBluetooth.getInstance().setDevice(device);
        dismiss();
    }

    private void answer(int code, String msg) {
        ResponseEntity responseEntity = new ResponseEntity();
        responseEntity.setCode(code);
        responseEntity.setMsg(msg);
        if (callBack != null) {
            callBack.result(responseEntity);
        }
    }
}
