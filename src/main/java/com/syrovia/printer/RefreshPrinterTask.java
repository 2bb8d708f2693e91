/*
 * A task that calls refresh(true) on its DzPrinter when run.
 */
package com.syrovia.printer;

final class RefreshPrinterTask implements Runnable {
	private DzPrinter printer;

	RefreshPrinterTask(DzPrinter printer) {
		this.printer = printer;
	}

	@Override
	public final void run() {
		printer.refresh(true);
	}
}
