package com.purong;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Stand-in for the printer port library's Bluetooth printer: a serial-port-profile (RFCOMM)
 * connection to the printer, written to as serialPort is. openConnection tells the handler 100
 * (connecting), 101 (connected) or 102 (failed); 103 when the printer drops an open connection.
 */
public class BluetoothPrinter extends serialPort {
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private Handler handler;
    private boolean autoReceiveData;
    private volatile boolean connected;

    public BluetoothPrinter(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * When on, the connection is watched by reading what the printer sends, so that a dropped
     * connection is told to the handler.
     */
    public void setAutoReceiveData(boolean autoReceiveData) {
        this.autoReceiveData = autoReceiveData;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void openConnection() {
        Thread connect = new Thread(() -> {
            tell(100);
            try {
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
                socket.connect();
                out = socket.getOutputStream();
                connected = true;
            } catch (IOException | RuntimeException e) {
                closeConnection();
                tell(102);
                return;
            }
            tell(101);
            if (autoReceiveData) {
                receive();
            }
        }, "BluetoothPrinter");
        connect.setDaemon(true);
        connect.start();
    }

    private void receive() {
        byte[] buffer = new byte[256];
        try {
            InputStream in = socket.getInputStream();
            while (connected && in.read(buffer) >= 0) {
                // what the printer sends back is not used
            }
        } catch (IOException ignored) {
        }
        if (connected) {
            closeConnection();
            tell(103);
        }
    }

    private void tell(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void closeConnection() {
        connected = false;
        out = null;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * A Bluetooth printer is given no brand, so it prints with the default routines.
     */
    @Override
    public String getBrand() {
        return super.getBrand() == null ? "DEFAULT" : super.getBrand();
    }
}
