/*
 * Supplies printer parameters from fixed defaults, optionally filled in with a printer's address,
 * address type, shown name and the DPI parsed from that name. The defaults are built once in the
 * static initializer, and each call starts from a clone of them.
 */
package com.syrovia.data;

import com.syrovia.device.DeviceNameParser;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.printer.ResourceIds;

/**
 * 获取默认的打印机的参数
 */
public final class DefaultPrinterParams
{
    public static IDzPrinter2.PrinterParam createParamForAddress(IDzPrinter.PrinterAddress address)
    {
        // Without an address the caller gets the cloned defaults unchanged.
        IDzPrinter2.PrinterParam result = defaultParam.clone();
        if (address != null)
        {
            // 填写设备地址和类型
            result.deviceAddress = address.macAddress;
            result.deviceAddrType = IDzPrinter.AddressType.value(address.addressType);
            result.deviceName = address.shownName;

            DeviceNameParser.Info dpiInfo = new DeviceNameParser.Info();
            // The DPI parsed from the shown name replaces the default DPI in the result.
            DeviceNameParser.parse(result.deviceName, dpiInfo);
            result.printerDPI = dpiInfo.dpi;
        }

        return result;
    }

    private static IDzPrinter2.PrinterParam defaultParam = null;
    private static int[] ioModes = new int[] { 2, 3, 0 };

    private static int[] hardwareCodes = new int[] { 0x16, 0x0C };

    private static int[] featureCodes = new int[] { 0x11, 0x01 };

    static
    {
        // DPI and print width come from resource values with 203 and 384 as fallbacks; the other
        // arguments are fixed positional defaults.
        defaultParam = new IDzPrinter2.PrinterParam(
                2,
                "DPXX-XXXXXXXX", "2.0", "2.0.20160118",
                "", 0, //
                com.syrovia.app.res.ResourceReader.getInt(ResourceIds.defaultDpi, 203), com.syrovia.app.res.ResourceReader.getInt(ResourceIds.defaultWidth, 384), //
                5, 15, 5, 2, //
                5, 2, //
                300, 0, 15, 17, //
                ioModes, hardwareCodes, featureCodes, //
                "", "", "", 0, 0, 0, 0, 0);
    }
}
