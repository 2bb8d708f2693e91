/*
 * A task that posts one fixed message with the values 1 and GeneralProgress.Success to the
 * printer's progressHandler.
 */
package com.syrovia.printer;

final class SuccessProgressTask implements Runnable {
	private DzPrinter printer;

	SuccessProgressTask(DzPrinter printer) {
		this.printer = printer;
	}

	@Override
	public final void run() {
		printer.progressHandler.postMessage(16777216, 1, IDzPrinter.GeneralProgress.Success);
	}
}
