/*
 * Handles classic Bluetooth discovery broadcasts. For a found or renamed device it builds a
 * DiscoveriedPrinter with the RSSI read from the intent. It then posts an SppDiscoveryTask, so
 * listeners run from a posted task rather than from onReceive.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrovia.bluetooth.BluetoothPrinter;

final class SppDiscoveryReceiver extends BroadcastReceiver {
	final DzPrinter printer;

	SppDiscoveryReceiver(DzPrinter printer) {
		this.printer = printer;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Once the printer's discoveryReceiver field is null, broadcasts are dropped before the
		// action is even read.
		if (printer.discoveryReceiver == null) return;

		String action = intent.getAction();
		// Actions are compared ignoring case; any other action, such as discovery start or finish,
		// is ignored here.
		if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)
				|| BluetoothDevice.ACTION_NAME_CHANGED.equalsIgnoreCase(action)) {
			// 扫描到蓝牙设备
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (DzPrinter.log.a() && device != null) {
				DzPrinter.log.b(String.format("SPP discovery: %s, %s, %s", //
						device.getName(), device.getAddress(), BluetoothPrinter.getDeviceType(device)));
			}
			// This local name hides the printer field, hence this.printer below. A null result
			// from toDiscoveredPrinter skips the broadcast.
			final IDzPrinter2.DiscoveriedPrinter printer = DzPrinter.toDiscoveredPrinter(device, DzPrinter.getRssi(intent));
			if (printer == null) return;
			this.printer.post(new SppDiscoveryTask(this, printer));
		}
	}
}
