/*
 * An IActionCallback whose onProgress ignores every progress value and object passed to it.
 */
package com.syrovia.printer;

final class EmptyActionCallback implements IDzPrinter.IActionCallback {
	@Override
	public final void onProgress(IDzPrinter.GeneralProgress progress, Object object) {
	}
}
