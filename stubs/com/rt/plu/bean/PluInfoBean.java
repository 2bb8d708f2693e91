package com.rt.plu.bean;

import com.rt.plu.enumrate.WeightUnitEnum;

/**
 * Stand-in for the Rongta PLU SDK's PLU record; toString gives the record as PluManage sends it,
 * tab-separated.
 */
public class PluInfoBean {
    private String pluItemNum;
    private String pluBarcodeType;
    private String pluDepartment;
    private String pluLlfcode;
    private String pluName;
    private String pluUnitPrice;
    private WeightUnitEnum pluWeightUnit;
    private int pluShelfDays;

    public void setPluItemNum(String pluItemNum) {
        this.pluItemNum = pluItemNum;
    }

    public void setPluBarcodeType(String pluBarcodeType) {
        this.pluBarcodeType = pluBarcodeType;
    }

    public void setPluDepartment(String pluDepartment) {
        this.pluDepartment = pluDepartment;
    }

    public void setPluLlfcode(String pluLlfcode) {
        this.pluLlfcode = pluLlfcode;
    }

    public void setPluName(String pluName) {
        this.pluName = pluName;
    }

    public void setPluUnitPrice(String pluUnitPrice) {
        this.pluUnitPrice = pluUnitPrice;
    }

    public void setPluWeightUnit(WeightUnitEnum pluWeightUnit) {
        this.pluWeightUnit = pluWeightUnit;
    }

    public void setPluShelfDays(int pluShelfDays) {
        this.pluShelfDays = pluShelfDays;
    }

    @Override
    public String toString() {
        return String.join("\t", "PLU", pluLlfcode, pluItemNum, pluName, pluUnitPrice, String.valueOf(pluWeightUnit),
                String.valueOf(pluShelfDays), pluDepartment, pluBarcodeType);
    }
}
