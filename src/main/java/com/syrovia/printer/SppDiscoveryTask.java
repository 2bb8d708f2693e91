/*
 * Delivers one classic-discovery result to DzPrinter, calling onDeviceDiscovery and then
 * notifyDiscoveryCallback with Info progress.
 */
package com.syrovia.printer;

final class SppDiscoveryTask implements Runnable {
	private SppDiscoveryReceiver owner;
	private IDzPrinter2.DiscoveriedPrinter thePrinter;

	SppDiscoveryTask(SppDiscoveryReceiver owner, IDzPrinter2.DiscoveriedPrinter printer) {
		this.owner = owner;
		this.thePrinter = printer;
	}

	@Override
	public final void run() {
		// discoveryReceiver is checked again at run time, so results posted before it became null
		// are dropped.
		if (owner.printer.discoveryReceiver != null) {
			owner.printer.onDeviceDiscovery(IDzPrinter.GeneralProgress.Info, thePrinter);
			owner.printer.notifyDiscoveryCallback(IDzPrinter.GeneralProgress.Info, thePrinter);
		}
	}
}
