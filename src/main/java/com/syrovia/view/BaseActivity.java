/*
 * Lets activities request permissions under a fresh request code tied to a callback object. Codes
 * come from a counter guarded by a class-wide lock. The callback is stored under its code and
 * removed when either an activity result or a permission result with that code arrives.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Intent;

import com.syrovia.common.DzLog;

import java.util.HashMap;

/**
 * <p style='font-weight:bold;'>DzActivity的基类，支持带回调的权限申请</p>
 */
public abstract class BaseActivity extends Activity {
	private static DzLog log = DzLog.getLogger("DzActivity");

	public interface PermissionCallback {
	}

	private HashMap<Integer, Object> pendingCallbacks = null;
	/**
	 * Request codes cycle through 1000 to 9999: after 9999 is handed out, the next code is 1000.
	 */
	private int nextRequestCode = 1000;

	private int registerCallback(Object callback) {
		synchronized (BaseActivity.class) {
			int result = nextRequestCode;
			nextRequestCode++;
			if (result >= 9999)
				nextRequestCode = 1000;

			// A null callback still uses up a code but stores nothing.
			if (callback != null) {
				if (pendingCallbacks == null)
					pendingCallbacks = new HashMap<Integer, Object>();

				pendingCallbacks.put(result, callback);
			}

			return result;
		}
	}

	private Object takeCallback(int requestCode) {
		synchronized (BaseActivity.class) {
			Object result = null;
			if (pendingCallbacks != null) {
				result = pendingCallbacks.get(requestCode);
				if (result != null) {
					pendingCallbacks.remove(requestCode);
					// The map is dropped once it is empty and rebuilt lazily by the next
					// registration.
					if (pendingCallbacks.isEmpty())
						pendingCallbacks = null;
				}
			}
			return result;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (log.isDebugEnabled()) {
			log.debug("%s.onActivityResult(%d, %d, ..)", this.getClass().getSimpleName(), requestCode, resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);

		takeCallback(requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Removes the callback registered for this permission request.
		takeCallback(requestCode);
	}

	public final void requestPermissionsWithCallback(String[] permissions, PermissionCallback callback) {
		requestPermissions(permissions, registerCallback(callback));
	}
}
