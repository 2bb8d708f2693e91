/*
 * Carries the settings and PLU list for syncing one scale. Every setting is kept as text, and each
 * setter returns the object so calls can be chained.
 */
package com.ixletro.zlsocket.compose;

import java.util.List;

public class SyncScaleVM {
    private String ip;
    /**
     * Raw style text, with no mapping to a BarcodeStyle here.
     */
    private String style;
    private String name;
    private String checkplu;
    private String quantile;
    private String brand;
    /**
     * Kept as text here, while DeviceInfo holds its clean flag as a boolean.
     */
    private String clean;
    private List<PluMessageEntity> plulist;
    private String branchname;
    private String departmentnum;

    public String getIp() {
        return ip;
    }

    public SyncScaleVM setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public List<PluMessageEntity> getPlulist() {
        return plulist;
    }

    /**
     * Stores the given list itself, not a copy. Commodity2PLUCommand removes entries from the list
     * it receives, so passing this list there leaves getPlulist returning an empty list.
     */
    public SyncScaleVM setPlulist(List<PluMessageEntity> plulist) {
        this.plulist = plulist;
        return this;
    }

    public String getClean() {
        return clean;
    }

    public SyncScaleVM setClean(String clean) {
        this.clean = clean;
        return this;
    }

    public String getBrand() {
        return brand;
    }

    public SyncScaleVM setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public String getCheckplu() {
        return checkplu;
    }

    public SyncScaleVM setCheckplu(String checkplu) {
        this.checkplu = checkplu;
        return this;
    }

    public String getStyle() {
        return style;
    }

    public SyncScaleVM setStyle(String style) {
        this.style = style;
        return this;
    }

    public String getDepartmentnum() {
        return departmentnum;
    }

    public SyncScaleVM setDepartmentnum(String departmentnum) {
        this.departmentnum = departmentnum;
        return this;
    }

    public String getBranchname() {
        return branchname;
    }

    public SyncScaleVM setBranchname(String branchname) {
        this.branchname = branchname;
        return this;
    }

    public String getQuantile() {
        return quantile;
    }

    public SyncScaleVM setQuantile(String quantile) {
        this.quantile = quantile;
        return this;
    }

    public String getName() {
        return name;
    }

    public SyncScaleVM setName(String name) {
        this.name = name;
        return this;
    }

}
