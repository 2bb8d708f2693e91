/*
 * When run, reports a printer's info to the discovery callback together with the display name
 * resolved from its address.
 */
package com.syrovia.printer;

final class PrinterDiscoveryTask implements Runnable {
	private DzPrinter printer;
	private IDzPrinter.PrinterInfo info;

	PrinterDiscoveryTask(DzPrinter printer, IDzPrinter.PrinterInfo info) {
		this.printer = printer;
		this.info = info;
	}

	@Override
	public final void run() {
		printer.onPrinterDiscovery(DzPrinter.resolveShownName(info.getPrinterAddress(), true), info);
	}
}
