/*
 * Carries a ready flag to the printer's main state machine as message 10485760, with argument 1
 * for ready and 0 otherwise.
 */
package com.syrovia.printer;

final class ConnectionStateTask implements Runnable {
	private ContextPrinter session;
	private boolean enabled;

	ConnectionStateTask(ContextPrinter session, boolean enabled) {
		this.session = session;
		this.enabled = enabled;
	}

	@Override
	public final void run() {
		session.printer.mainFsm.sendMessage(10485760, enabled ? 1 : 0);
	}
}
