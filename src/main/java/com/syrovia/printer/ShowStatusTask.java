/*
 * A task that sends one fixed message to the printer's mainFsm when run, but only if AppState does
 * not report the app as Visible.
 */
package com.syrovia.printer;

import com.syrovia.common.AppState;

final class ShowStatusTask implements Runnable {
	private DzPrinter printer;

	ShowStatusTask(DzPrinter printer) {
		this.printer = printer;
	}

	@Override
	public final void run() {
		if (AppState.getVisibility() != AppState.Visibility.Visible) {
			// 应用不在前台时才发送该消息
			printer.mainFsm.sendMessage(537001984);
		}
	}
}
