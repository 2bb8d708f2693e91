/*
 * Binds a context-based transport to the printer and forwards packets, state changes and
 * connection to it. Ready changes and signal strength readings are acted on only while this object
 * is the printer's current transport, so events from a replaced transport are dropped.
 */
package com.syrovia.printer;

import android.content.Context;

import com.syrovia.bluetooth.BT;
import com.syrovia.bluetooth.ContextTransport;
import com.syrovia.data.DataPacket;

final class ContextPrinter extends ContextTransport {
	final DzPrinter printer;

	ContextPrinter(DzPrinter printer, Context context) {
		super(context);
		this.printer = printer;
	}

	@Override
	public final void onReadyChanged(boolean ready) {
		if (this == printer.transport) {
			printer.post(new ConnectionStateTask(this, ready));
		}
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

	@Override
	public final void onRssi(int rssi) {
		if (this == printer.transport) {
			String mac = BT.getAddress(device);
			// A null result means no discovery entry was built, so nothing is posted.
			IDzPrinter2.DiscoveriedPrinter newPrinter = printer.toDiscoveredPrinter(mac, rssi);
			if (newPrinter != null) {
				printer.post(new DeviceDiscoveryTask(this, newPrinter));
			}
		}
	}
}
