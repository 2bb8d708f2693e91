/*
 * A task that, when run, starts bonding one Bluetooth device through BluetoothPrinter.createBond,
 * passing the payload of the printer's bondRequest.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;

import com.syrovia.bluetooth.BluetoothPrinter;

final class BondDeviceTask implements Runnable {
	private DzPrinter printer;
	private BluetoothDevice device;

	BondDeviceTask(DzPrinter printer, BluetoothDevice device) {
		this.printer = printer;
		this.device = device;
	}

	@Override
	public final void run() {
		// bondRequest is read when the task runs, not when it is built, so a request replaced in
		// between supplies its payload instead.
		BluetoothPrinter.createBond(device, printer.bondRequest.payload);
	}
}
