/*
 * Turns message 2 into empty message 805306368 on the printer and ignores all other codes. It is
 * built without a Looper, so it binds to the looper of the thread that creates it.
 */
package com.syrovia.printer;

import android.os.Handler;
import android.os.Message;

final class PrinterHandler extends Handler {
	private DzPrinter printer;

	PrinterHandler(DzPrinter printer) {
		this.printer = printer;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 2:
				printer.sendEmpty(805306368);
				break;
		}
	}
}
