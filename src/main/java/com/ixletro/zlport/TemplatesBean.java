/*
 * Describes one element of a printout, such as a text line, picture, QR code or barcode, with its
 * alignment, font scaling and image size; ZLPortModule receives a list of these inside
 * PrintConfigBean. Flags are the strings "0" or "1", while layout, levels and size are ints with
 * defaults, so a field absent from the JSON keeps 0 or 250.
 */
package com.ixletro.zlport;

public class TemplatesBean {
    private String content;//icost 定 义 的 状 态 值 ， 后 端 根 据 配 置 文 件 转 码content

    private int layout = 0;//打印对齐方式，0-居左;1-居中;2-居右,默认0

    private int heightLevel = 0;//字体高度倍数1-5（0为默认倍数）

    private int widthLevel = 0;//字体宽度倍数1-5（0为默认倍数）

    private String bold;//字体加粗，0为关闭加粗，1为打开加粗

    private String isLogo;//是否为图片，0为否，1为是

    private String isQRCode;//是否为二维码，0为否，1为是

    private String isBarCode;//是否为条形码，0为否，1为是

    private int imageSize = 250;//图片及二维码高宽,默认250 px

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getHeightLevel() {
        return heightLevel;
    }

    public void setHeightLevel(int heightLevel) {
        this.heightLevel = heightLevel;
    }

    public int getWidthLevel() {
        return widthLevel;
    }

    public void setWidthLevel(int widthLevel) {
        this.widthLevel = widthLevel;
    }

    public String getIsLogo() {
        return isLogo;
    }

    public void setIsLogo(String isLogo) {
        this.isLogo = isLogo;
    }

    public String getIsQRCode() {
        return isQRCode;
    }

    public void setIsQRCode(String isQRCode) {
        this.isQRCode = isQRCode;
    }

    public int getLayout() {
        return layout;
    }

    /**
     * setLayout and setBold return this so they can be chained, e.g. new
     * TemplatesBean().setLayout(1).setBold("1") for a centred bold line; the other setters return
     * void.
     */
    public TemplatesBean setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public String getBold() {
        return bold;
    }

    public TemplatesBean setBold(String bold) {
        this.bold = bold;
        return this;
    }

    public String getIsBarCode() {
        return isBarCode;
    }

    public void setIsBarCode(String barCode) {
        isBarCode = barCode;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }
}
