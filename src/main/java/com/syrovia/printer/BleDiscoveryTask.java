/*
 * Passes one BLE-discovered printer to DzPrinter from a posted task. It calls onDeviceDiscovery
 * first and then notifyDiscoveryCallback, both with Info progress.
 */
package com.syrovia.printer;

final class BleDiscoveryTask implements Runnable {
	private BleScanCallback owner;
	private IDzPrinter2.DiscoveriedPrinter printer;

	BleDiscoveryTask(BleScanCallback owner, IDzPrinter2.DiscoveriedPrinter printer) {
		this.owner = owner;
		this.printer = printer;
	}

	@Override
	public final void run() {
		// leScanCallback is checked again when the task runs, so a result queued before the field
		// became null is dropped.
		if (owner.printer.leScanCallback != null) {
			owner.printer.onDeviceDiscovery(IDzPrinter.GeneralProgress.Info, printer);
			owner.printer.notifyDiscoveryCallback(IDzPrinter.GeneralProgress.Info, printer);
		}
	}
}
