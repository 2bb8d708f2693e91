/*
 * When run, delivers one discovered printer to the printer's discovery callback, always with Info
 * progress. It is posted from a transport's signal strength reading.
 */
package com.syrovia.printer;

final class DeviceDiscoveryTask implements Runnable {
	private ContextPrinter session;
	private IDzPrinter2.DiscoveriedPrinter printer;

	DeviceDiscoveryTask(ContextPrinter session, IDzPrinter2.DiscoveriedPrinter newPrinter) {
		this.session = session;
		this.printer = newPrinter;
	}

	@Override
	public final void run() {
		session.printer.onDeviceDiscovery(IDzPrinter.GeneralProgress.Info, printer);
	}
}
