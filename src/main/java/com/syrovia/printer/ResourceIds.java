package com.syrovia.printer;

/**
 * String resource ids used for printer discovery and status text.
 */
public final class ResourceIds {
	/**
	 * These fields are public and not final, so each one can be pointed at a different string
	 * resource at runtime. The numbers in the names follow declaration order only.
	 */
	public static int stringId1 = R.string.dth_printer_discover_bluetooth_nobond;
	public static int stringId2 = R.string.dth_printer_discover_bluetooth_bonded;
	public static int stringId3 = R.string.dth_printer_description_system_invalid;
	public static int stringId4 = R.string.dth_printer_description_bluetooth_invalid;
	public static int stringId5 = R.string.dth_printer_description_bt_adapter_unsupport;
	public static int stringId6 = R.string.dth_printer_description_bt_disabled;
	public static int stringId7 = R.string.dth_printer_description_bonding;
	public static int stringId8 = R.string.dth_printer_description_nopairing;
	public static int stringId9 = R.string.dth_printer_description_no_bond;
	public static int stringId10 = R.string.dth_printer_description_connecting;
	public static int stringId11 = R.string.dth_printer_description_no_socket;
	public static int stringId12 = R.string.dth_printer_description_requires_auth;
	public static int stringId13 = R.string.dth_printer_description_not_output;
	public static int stringId14 = R.string.dth_printer_description_missing_context;
	public static int stringId15 = R.string.dth_printer_description_connect_retry;
}
