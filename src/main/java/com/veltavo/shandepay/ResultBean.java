/*
 * Holds one transaction answer as sixteen string fields, each with a plain getter and setter and
 * no checks, so any field not set stays null and every value keeps the exact text it was given.
 */
package com.veltavo.shandepay;

/**
 * The payment app's answer to a transaction, as ShanDePayModule hands it to JS under "data".
 */
public class ResultBean {
    /**
     * Amount is a String, so no rounding or arithmetic happens here; whatever digits or decimal
     * format the answer used pass through unchanged.
     */
    private String amount;
    private String batchno;
    private String cardno;
    /**
     * Date and time are kept as two separate unparsed strings; nothing here combines or validates
     * them.
     */
    private String date;
    private String issue;
    private String marketcardinfo;
    private String merchantid;
    private String merchantname;
    /**
     * The old-prefixed fields are separate values beside referenceno and traceno; setting one
     * never changes its counterpart.
     */
    private String oldreferenceno;
    private String oldtrace;
    private String paycodeno;
    private String referenceno;
    private String terminalid;
    private String time;
    private String traceno;
    private String type;

    /**
     * Property names come from these getters, so a serializer that reads bean getters would emit
     * keys such as "amount" and "batchno"; renaming a getter would rename its key.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBatchno() {
        return batchno;
    }

    public void setBatchno(String batchno) {
        this.batchno = batchno;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getMarketcardinfo() {
        return marketcardinfo;
    }

    public void setMarketcardinfo(String marketcardinfo) {
        this.marketcardinfo = marketcardinfo;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getMerchantname() {
        return merchantname;
    }

    public void setMerchantname(String merchantname) {
        this.merchantname = merchantname;
    }

    public String getOldreferenceno() {
        return oldreferenceno;
    }

    public void setOldreferenceno(String oldreferenceno) {
        this.oldreferenceno = oldreferenceno;
    }

    public String getOldtrace() {
        return oldtrace;
    }

    public void setOldtrace(String oldtrace) {
        this.oldtrace = oldtrace;
    }

    public String getPaycodeno() {
        return paycodeno;
    }

    public void setPaycodeno(String paycodeno) {
        this.paycodeno = paycodeno;
    }

    public String getReferenceno() {
        return referenceno;
    }

    public void setReferenceno(String referenceno) {
        this.referenceno = referenceno;
    }

    public String getTerminalid() {
        return terminalid;
    }

    public void setTerminalid(String terminalid) {
        this.terminalid = terminalid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTraceno() {
        return traceno;
    }

    public void setTraceno(String traceno) {
        this.traceno = traceno;
    }

    /**
     * type is free text like the other fields; no value is checked or mapped to a constant here.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
