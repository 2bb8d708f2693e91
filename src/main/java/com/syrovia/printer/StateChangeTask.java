/*
 * A task that, when run, passes the address and PrinterState captured at construction to
 * DzPrinter.onStateEvent.
 */
package com.syrovia.printer;

final class StateChangeTask implements Runnable {
	private DzPrinter printer;
	private String address;
	private IDzPrinter.PrinterState state;

	StateChangeTask(DzPrinter printer, String address, IDzPrinter.PrinterState state) {
		this.printer = printer;
		this.address = address;
		this.state = state;
	}

	@Override
	public final void run() {
		printer.onStateEvent(address, state);
	}
}
