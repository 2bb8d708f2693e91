/*
 * A task that, when run, passes the DataPacket it was built with to DzPrinter.onReadDataPackage.
 */
package com.syrovia.printer;

import com.syrovia.data.DataPacket;

final class SendDataTask implements Runnable {
	private DzPrinter printer;
	private DataPacket dataPackage;

	SendDataTask(DzPrinter printer, DataPacket dataPackage) {
		this.printer = printer;
		this.dataPackage = dataPackage;
	}

	@Override
	public final void run() {
		printer.onReadDataPackage(dataPackage);
	}
}
