/*
 * Opens an RFCOMM socket to the printer's stored Bluetooth address on a worker thread and hands
 * the result back to the printer under its latch lock. The task keeps going only while it is still
 * the printer's work thread. Once it has been replaced, it stops retrying and closes any socket it
 * opened.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.syrovia.bluetooth.BT;

import java.io.IOException;

/**
 * <p style='font-weight:bold;'>用于处理蓝牙打印机连接的线程任务</p>
 */
final class BluetoothConnectTask implements Runnable {
	private DzPrinter printer;

	BluetoothConnectTask(DzPrinter printer) {
		this.printer = printer;
	}

	@Override
	public final void run() {
		BluetoothSocket socket = null;
		String macAddress = null;
		synchronized (printer.latch) {
			if (printer.connectedAddress != null) {
				macAddress = printer.connectedAddress.macAddress;
			}
		}
		BluetoothDevice device = macAddress != null ? BT.getRemoteDevice(macAddress) : null;
		if (device != null) {
			// Makes up to ten attempts. The first waits 10 ms and each later one 200 ms, so ten
			// failures sleep 10 + 9 × 200 = 1810 ms plus connect time.
			for (int i = 0; i < 10; ++i) {
				long timeout = (i == 0) ? 10 : 200;
				try {
					Thread.sleep(timeout);
				} catch (InterruptedException e) {
				}

				synchronized (printer.latch) {
					if (printer.workThread != Thread.currentThread())
						break; // The work thread is changed.
				}

				try {
					socket = device.createRfcommSocketToServiceRecord(BT.SERVICE_UUID);
					socket.connect();
					break;
				} catch (IOException e) {
					if (socket != null) {
						BT.close(socket);
						socket = null;
					}
				}
			}
		}

		synchronized (printer.latch) {
			// The socket is null here when no address was set, the device lookup gave null, or
			// every attempt failed; it is delivered anyway.
			if (printer.workThread == Thread.currentThread()) {
				// The work thread is not changed.
				printer.sendWhatObject(8388608, socket);
			} else {
				// The work thread is changed, just close the bluetooth socket.
				if (socket != null) {
					BT.close(socket);
				}
			}
		}
	}
}
