/*
 * A MessageHandler whose handled messages go to DzPrinter.dispatchStaticEvent, returning its
 * result. Every send first calls DzPrinter.getDefaultFlags and then queues the message through the
 * base class unchanged.
 */
package com.syrovia.printer;

import com.syrovia.common.MessageHandler;

/**
 * 专门用作打印机的事件处理
 * */
final class PrinterStaticLogHandler extends MessageHandler {
	private DzPrinter printer;

	PrinterStaticLogHandler(DzPrinter printer, String _logTitle) {
		super(_logTitle);
		this.printer = printer;
	}

	@Override
	public final int sendMessage(int message, int delayMillis, Object object) {
		DzPrinter.getDefaultFlags();
		return super.sendMessage(message, delayMillis, object);
	}

	@Override
	public final int handleMessage(int message, int arg1, int arg2, Object obj) {
		return printer.dispatchStaticEvent(message, arg1, arg2, obj);
	}
}
