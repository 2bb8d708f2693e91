/*
 * Names nine scale brands as constants, with no fields or methods.
 */
package com.ixletro.zlsocket.compose;

public enum ScaleBrandEnum {
    ACS_TM_jijing,
    ACS_TM_dahua,
    ACS_TM_dingjian,
    ACS_TM_yousheng,
    ACS_TM_bolunsi,
    ACS_TM_sigang,
    ACS_TM_naikesi,
    ACS_TM_RLSscale,
    ACS_TM_dezhong;

}
