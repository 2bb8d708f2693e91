/*
 * Holds one scale's settings, and each setter returns the object so calls can be chained. The
 * barcode style is kept as its code text and is mapped to a BarcodeStyle only when read. Build
 * only creates an empty DeviceInfo and returns that same instance from create, so fields are set
 * on the result.
 */
package com.ixletro.zlsocket.compose;

public class DeviceInfo {
    private String name;                        //秤的名字
    private String ipAddress;                    //秤的ip地址
    /**
     * Holds code text "1" to "4" as listed in BarcodeStyle. The value is not checked when set.
     */
    private String barcodeStyle;                //生成条码的类型
    private String quantile;                    //保留有效位数
    private String brand;                        //秤的品牌
    private boolean clean;                        //是否清空PLU
    private String branchname;                    //店名
    private String departmentnum;                //部门号

    public String getName() {
        return name;
    }

    public DeviceInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public DeviceInfo setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    /**
     * Returns null when the stored code is unset or matches no constant.
     */
    public BarcodeStyle getBarcodeStyle() {
        return BarcodeStyle.getLinkType(barcodeStyle);
    }

    public DeviceInfo setBarcodeStyle(String barcodeStyle) {
        this.barcodeStyle = barcodeStyle;
        return this;
    }

    public String getQuantile() {
        return quantile;
    }

    public DeviceInfo setQuantile(String quantile) {
        this.quantile = quantile;
        return this;
    }

    public String getBrand() {
        return brand;
    }

    public DeviceInfo setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public boolean isClean() {
        return clean;
    }

    public DeviceInfo setClean(boolean clean) {
        this.clean = clean;
        return this;
    }

    public String getBranchname() {
        return branchname;
    }

    public DeviceInfo setBranchname(String branchname) {
        this.branchname = branchname;
        return this;
    }

    public String getDepartmentnum() {
        return departmentnum;
    }

    public DeviceInfo setDepartmentnum(String departmentnum) {
        this.departmentnum = departmentnum;
        return this;
    }

    public enum BarcodeStyle {
        /**
         * Each constant carries the code text that getLinkType compares against.
         */
        SUBTOTAL_13("1"), WEIGHT_13("2"), SUBTOTAL_WEIGHT_18("3"), WEIGHT_SUBTOTAL_18("4");

        private String no;

        BarcodeStyle(String no) {
            this.no = no;
        }

        /**
         * A linear search that compares codes with equals, so a null code matches nothing and null
         * is returned.
         */
        public static BarcodeStyle getLinkType(String no) {
            BarcodeStyle tmp[] = BarcodeStyle.values();
            for (int i = 0; i < tmp.length; i++) {
                if (tmp[i].getNo().equals(no)) {
                    return tmp[i];
                }
            }
            return null;
        }

        public String getNo() {
            return no;
        }

    }

    public static class Build {
        private DeviceInfo info;

        public Build() {
            this.info = new DeviceInfo();
        }

        /**
         * Returns the same instance on every call, so a later change shows through every
         * reference.
         */
        public DeviceInfo create() {
            return info;
        }

    }
}
