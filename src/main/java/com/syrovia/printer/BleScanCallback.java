/*
 * Receives Android BLE scan results and turns each device into a DiscoveriedPrinter. The printer
 * is then handed to BleDiscoveryTask through the printer's post, so listeners are not called from
 * inside onLeScan.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.syrovia.bluetooth.BluetoothPrinter;

final class BleScanCallback implements BluetoothAdapter.LeScanCallback {
	final DzPrinter printer;

	BleScanCallback(DzPrinter printer) {
		this.printer = printer;
	}

	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Scan results that arrive while leScanCallback is null are dropped.
		if (printer.leScanCallback != null) {
			if (DzPrinter.log.a() && device != null) {
				DzPrinter.log.b(String.format("BLE discovery: %s, %s, %s", //
						device.getName(), device.getAddress(), BluetoothPrinter.getDeviceType(device)));
			}
			// This local name hides the printer field, which is why the post below goes through
			// this.printer. A null result from toDiscoveredPrinter skips the device.
			final IDzPrinter2.DiscoveriedPrinter printer = DzPrinter.toDiscoveredPrinter(device, Integer.valueOf(rssi));
			if (printer == null) return;
			this.printer.post(new BleDiscoveryTask(this, printer));
		}
	}
}
