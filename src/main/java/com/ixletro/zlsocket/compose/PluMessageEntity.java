package com.ixletro.zlsocket.compose;

/**
 * One PLU record sent to a scale, filled by fastjson from a scale's plulist. Every value is a
 * string: price in yuan, type "0" weighed or "1" counted, indate in days, tare.
 */
public class PluMessageEntity {
    private String plu;
    private String barcode;
    private String price;
    private String type;
    private String indate;
    private String tare;
    private String commodityName;

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIndate() {
        return indate;
    }

    public void setIndate(String indate) {
        this.indate = indate;
    }

    public String getTare() {
        return tare;
    }

    public void setTare(String tare) {
        this.tare = tare;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }
}
