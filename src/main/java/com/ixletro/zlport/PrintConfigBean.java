/*
 * Holds the print settings that ZLPortModule.print parses from the JS argument with fastjson,
 * together with the template elements to print. Every setting is kept as a String, even numeric
 * ones, and the module turns printNumber and tailLine into ints before printing.
 */
package com.ixletro.zlport;

import java.util.List;

public class PrintConfigBean {

    /**
     * Passed on to PrintUtils.printModel as a String, without conversion.
     */
    private String pageWidth;
    private String printType;
    private String printNumber;
    private String tailLine;
    private String cutEsc;
    /**
     * The whole list is handed to PrintUtils.printModel as the content to print.
     */
    private List<TemplatesBean> templates;

    /**
     * @return 纸张尺寸
     */
    public String getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(String pageWidth) {
        this.pageWidth = pageWidth;
    }

    /**
     * @return 打印张数
     */
    public String getPrintNumber() {
        return printNumber;
    }

    public void setPrintNumber(String printNumber) {
        this.printNumber = printNumber;
    }

    /**
     *
     * @return 打印方式：0-只支持连接式打印机；1-只支持标签式打印机；2-以上均支持。<break>遇到打印冲突时，以标签式打印机打印</>。
     */
    public String getPrintType() {
        return printType;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    /**
     *
     * @return 打印完成后走纸：传0则无走纸
     */
    public String getTailline() {
        return tailLine;
    }

    public void setTailline(String tailline) {
        this.tailLine = tailline;
    }


    /**
     *
     * @return 打印完成后切类型。传0则无走纸，传1则自动切纸
     */
    public String getCutEsc() {
        return cutEsc;
    }

    public void setCutEsc(String cutEsc) {
        this.cutEsc = cutEsc;
    }

    public List<TemplatesBean> getTemplates() {
        return templates;
    }

    public void setTemplates(List<TemplatesBean> templates) {
        this.templates = templates;
    }

}
