/*
 * Links the printer's MessageHandler back to DzPrinter. Each outgoing message is first passed to
 * onBondEvent with its delay and object, then queued by the base class. Handled messages go to
 * dispatchEvent, whose return value becomes the handler's result.
 */
package com.syrovia.printer;

import com.syrovia.common.MessageHandler;

/**
 * 专门用作打印机的事件处理
 * */
final class PrinterLogHandler extends MessageHandler {
	private DzPrinter printer;

	PrinterLogHandler(DzPrinter printer, String _logTitle) {
		super(_logTitle);
		this.printer = printer;
	}

	@Override
	public final int sendMessage(int message, int delayMillis, Object object) {
		printer.onBondEvent(message, delayMillis, object);
		return super.sendMessage(message, delayMillis, object);
	}

	@Override
	public final int handleMessage(int message, int arg1, int arg2, Object obj) {
		return printer.dispatchEvent(message, arg1, arg2, obj);
	}
}
