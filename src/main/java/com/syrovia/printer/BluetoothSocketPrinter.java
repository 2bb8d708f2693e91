/*
 * Adapts a Bluetooth socket transport to the printer. Each incoming packet and state change is
 * passed on together with this transport, so the printer can tell which connection it came from,
 * and a finished connection calls the printer's static attach hook.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothSocket;

import com.syrovia.bluetooth.SocketTransport;
import com.syrovia.data.DataPacket;

final class BluetoothSocketPrinter extends SocketTransport {
	private DzPrinter printer;

	BluetoothSocketPrinter(DzPrinter printer, BluetoothSocket socket) {
		super(socket);
		this.printer = printer;
	}

	@Override
	public final void onDataPacket(DataPacket dataPacket) {
		printer.onReadPackage(this, dataPacket);
	}

	@Override
	public final void onConnected(String deviceModel) {
		DzPrinter.onAttach();
	}

	@Override
	public final void onStateChanged(IDzPrinter.PrinterState state) {
		printer.onReadStateChange(this, getStatus(), state);
	}
}
