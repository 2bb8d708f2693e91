/*
 * Printer brands that choose the logo and QR routines in PrintUtils.printModel.
 */
package com.ixletro.zlport.util;

public enum PrinterBrand {
    PD,
    YK,
    FX,
    XS,
    BYXP,
    DEFAULT,
    ZHIQI,
    YKE,
    DIGI
}
