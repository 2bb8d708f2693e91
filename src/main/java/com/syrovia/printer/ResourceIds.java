package com.syrovia.printer;

/**
 * String resource ids used for printer discovery and status text.
 */
public final class ResourceIds {
	/**
	 * These fields are public and not final, so each one can be pointed at a different string
	 * resource at runtime. Each is named after the resource it starts with.
	 */
	public static int bluetoothNoBond = R.string.dth_printer_discover_bluetooth_nobond;
	public static int bluetoothBonded = R.string.dth_printer_discover_bluetooth_bonded;
	public static int systemInvalid = R.string.dth_printer_description_system_invalid;
	public static int bluetoothInvalid = R.string.dth_printer_description_bluetooth_invalid;
	public static int btAdapterUnsupported = R.string.dth_printer_description_bt_adapter_unsupport;
	public static int btDisabled = R.string.dth_printer_description_bt_disabled;
	public static int bonding = R.string.dth_printer_description_bonding;
	public static int noPairing = R.string.dth_printer_description_nopairing;
	public static int noBond = R.string.dth_printer_description_no_bond;
	public static int connecting = R.string.dth_printer_description_connecting;
	public static int noSocket = R.string.dth_printer_description_no_socket;
	public static int requiresAuth = R.string.dth_printer_description_requires_auth;
	public static int notOutput = R.string.dth_printer_description_not_output;
	public static int missingContext = R.string.dth_printer_description_missing_context;
	public static int connectRetry = R.string.dth_printer_description_connect_retry;
}
