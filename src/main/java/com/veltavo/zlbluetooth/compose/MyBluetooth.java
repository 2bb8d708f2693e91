/*
 * Keeps one process-wide holder, built eagerly when the class loads, so getInstance never returns
 * null and every caller sees the same fields.
 */
package com.veltavo.zlbluetooth.compose;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.purong.BluetoothPrinter;

/**
 * The one Bluetooth state the plugin shares: the printer dialog, and the connected printer with
 * its state and device.
 */
public class MyBluetooth {
    private static final MyBluetooth instance = new MyBluetooth();
    private MyDialog myDialog;
    private Application application;
    /**
     * printer and device stay null, and printerState false, until MyDialog sets them; MyDialog
     * stores the printer only after its handler reports success, but the device right after
     * opening the connection.
     */
    private BluetoothPrinter printer;
    private boolean printerState;
    private BluetoothDevice device;

    private MyBluetooth() {
    }

    public static MyBluetooth getInstance() {
        return instance;
    }

    public void setMyDialog(MyDialog myDialog, Application application) {
        this.myDialog = myDialog;
        this.application = application;
    }

    public MyDialog getMyDialog() {
        return myDialog;
    }

    public BluetoothPrinter getPrinter() {
        return printer;
    }

    public void setPrinter(BluetoothPrinter printer) {
        this.printer = printer;
    }

    public void setPrinterState(boolean printerState) {
        this.printerState = printerState;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
