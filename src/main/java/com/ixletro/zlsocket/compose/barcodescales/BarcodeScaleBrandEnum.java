/*
 * Lists the supported barcode scale brands, one constant per scale type.
 */
package com.ixletro.zlsocket.compose.barcodescales;

/**
 *  条码电子秤类型
 */

public enum BarcodeScaleBrandEnum {

    ACS_TM_jijing,
    ACS_TM_dahua,
    ACS_TM_dingjian,
    ACS_TM_yousheng,
    ACS_TM_bolunsi,

    ACS_TM_sigang,

    ACS_TM_naikesi,

    ACS_TM_RLSscale,
}
