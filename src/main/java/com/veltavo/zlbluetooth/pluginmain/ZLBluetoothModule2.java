package com.veltavo.zlbluetooth.pluginmain;

/**
 * The Bluetooth printer module under its second JS name, "MyUniPlugin-TagPrint".
 */
public class ZLBluetoothModule2 extends ZLBluetoothModule {
}
