package com.rt.plu.enumrate;

/**
 * Stand-in for the Rongta PLU SDK's weight units: by the kilogram, or by the piece.
 */
public enum WeightUnitEnum {
    UNIT_KG,
    UNIT_PCS_G
}
