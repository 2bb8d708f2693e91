/*
 * Adapts a USB transport to the printer. Incoming packets and state changes are passed on together
 * with this connection so the printer can tell their source, and a finished connection calls the
 * printer's static attach hook.
 */
package com.syrovia.printer;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.syrovia.data.DataPacket;
import com.syrovia.usb.UsbTransport;

final class UsbPrinterConnection extends UsbTransport {
	private DzPrinter printer;

	UsbPrinterConnection(DzPrinter printer, UsbDevice device, UsbDeviceConnection deviceConn, UsbTransport.Interfaces interfaces) {
		super(device, deviceConn, interfaces);
		this.printer = printer;
	}

	@Override
	public final void onStateChanged(IDzPrinter.PrinterState state) {
		printer.onReadStateChange(this, getStatus(), state);
	}

	@Override
	public final void onDataPacket(DataPacket dataPacket) {
		printer.onReadPackage(this, dataPacket);
	}

	@Override
	public final void onConnected(String deviceModel) {
		DzPrinter.onAttach();
	}
}
