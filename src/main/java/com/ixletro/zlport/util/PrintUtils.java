/*
 * Turns a list of receipt template entries into commands written to a serial printer, and builds
 * QR code, barcode and text bitmaps. printModel walks every entry for each copy, sets alignment,
 * then prints a Base64 logo or a QR code through a routine picked by the printer's PrinterBrand,
 * or sends sized text. Most brand routines share one path: draw2PxPoint packs a bitmap into 24-dot
 * bands, the bytes become hex, splitBands cuts them per band, and each chunk is written with a
 * pause. bitmapToString instead leaves the image size in static fields, which printLogo_PD reads
 * right after calling it.
 */
package com.ixletro.zlport.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixletro.zlport.ResponseEntity;
import com.ixletro.zlport.TemplatesBean;
import com.purong.serialPort;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class PrintUtils {
    private static final int printCount = 100;
    private static final String TAG = "PrintUtils";
    /**
     * Pause in milliseconds after each chunk and its newline in printQRCode_YK.
     */
    private static final int sleepTime = 300;
    private static final int sleepTime2 = 50;
    /**
     * Pause in milliseconds between band chunks in the YK, XS, BYXP and ZHIQI logo routines and in
     * printQRCode_BY.
     */
    private static final int sleepTime3 = 300;
    private byte[] clean = {0x1B, 0x40};
    private int sleep_print_img = 200;
    /**
     * Written as side effects of bitmapToString, together with binaryLength; printLogo_PD reads BW
     * after that call, so the two must run in that order on the same bitmap.
     */
    public static int BH = 0; //位图的高度
    public static int BW = 0; //位图的宽度
    /**
     * Number of 8-row strips bitmapToString produced: the height divided by 8, rounded up; e.g. 50
     * rows give 7.
     */
    public static int binaryLength = 0;

    /**
     *  将int[]转成byte[]
     *  注意是强转，会丢掉前三个字节
     * @param arr
     * @return
     */
    public static byte[] IntToByte(int[] arr) {
        //创建一个大小是intarr.length的byte数组
        byte[] byteArray = new byte[arr.length];
        //遍历数组,将int 转为 byte 强制转,丢弃前三个字节
        for (int i = 0; i < arr.length; i++) {
            // The cast keeps only the low 8 bits, so 300 becomes 44 and 255 becomes -1.
            byteArray[i] = (byte) arr[i];
        }
        return byteArray;
    }

    private static <T> T[] concat(T[] first, T[] second) {
        // The result array takes the runtime component type of first, so an element of second that
        // does not fit that type throws ArrayStoreException; neither input array is changed.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        // Returns a new array of first's bytes followed by second's; printQRCode_YKE uses it to
        // put the content after its command header.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * 测试打印机
     */
    public static void test(serialPort mPrinter) {
        // Prepares the port, resets the printer with ESC @ and prints a test line followed by two
        // line feeds.
        mPrinter.init();
        mPrinter.Write("1B40", mPrinter.CMD);
        mPrinter.Write("打印测试\n\n", mPrinter.STRING);
    }

    /**
     * 打印模板 ，将一个class等价为以json字符串，cmd写到打印机
     *
     * @param templatesList
     * @param mPrinter
     * @param footLine
     * @param pageWidth
     * @param cutType
     * @param copies
     * @param printModelCallBack
     */
    public static  synchronized void printModel(List<TemplatesBean> templatesList, serialPort mPrinter, int footLine, String pageWidth, String cutType, int copies, PrintModelCallBack printModelCallBack) {
        // One entity serves every outcome; the callback receives exactly one result for each call
        // that returns normally.
        ResponseEntity responseEntity = new ResponseEntity<>();
        if (null == mPrinter) {
            responseEntity.setCode(404);
            responseEntity.setMsg("打印失败，请连接串口打印机后打印");
            if (null != printModelCallBack) {
                printModelCallBack.result(responseEntity);
            }
            return;
        }
        // An empty list is rejected before the printer is touched, so no init or reset is sent.
        if (null == templatesList || templatesList.size() == 0) {
            responseEntity.setCode(404);
            responseEntity.setMsg("打印失败，json数据异常");
            if (null != printModelCallBack) {
                printModelCallBack.result(responseEntity);
            }
            return;
        }
        // Init and reset run once per call, before all copies, so settings left from a previous
        // call start cleared.
        mPrinter.init();
        mPrinter.Write("1B40", mPrinter.CMD);   //初始化
        //打印份数
        if (copies < 1) {
            // Zero or negative copies still print once.
            copies = 1;
        }
        for (int j = 0; j < copies; j++) {
            for (int i = 0; i < templatesList.size(); i++) {
                TemplatesBean templatesBean = templatesList.get(i);
                // Entries are checked in order: logo, then QR code, then plain text; an entry
                // flagged as both logo and QR prints only as a logo.
                if ("1".equals(templatesBean.getIsLogo())) {//是否是logo图片
                    if (templatesBean.getLayout() == 1) {
                        //居中 1B 61 01
                        mPrinter.Write("1B6101",
                                mPrinter.CMD);
                    } else {
                        //居左 1B 61 00
                        mPrinter.Write("1B6100",
                                mPrinter.CMD);
                    }
                    // A Base64 string that BitmapFactory cannot decode yields null, and every logo
                    // routine then returns without printing, while the call still ends with code
                    // 200.
                    Bitmap bitmap = getBitmap(templatesBean.getContent());
                    // Enum.valueOf throws IllegalArgumentException when the brand string names no
                    // constant, which ends printModel without a callback. PD, FX, DEFAULT and DIGI
                    // take the default branch, and YK and YKE share one logo routine.
                    switch (PrinterBrand.valueOf(mPrinter.getBrand())) {
                        case YK:
                        case YKE:
                            printLogo_YK(bitmap, mPrinter);
                            break;
                        case XS:
                            printLogo_XS(bitmap, mPrinter);
                            break;
                        case BYXP:
                            printLogo_BY(bitmap, mPrinter);
                            break;
                        case ZHIQI:
                            printLogo_ZQ(bitmap, mPrinter);
                            break;
                        default:
                            printLogo_PD(bitmap, mPrinter);
                            break;
                    }

                    //换行
                    mPrinter.Write("\n", mPrinter.STRING);
                    // The reset after each image or QR entry clears alignment and size, so the
                    // next entry starts from printer defaults and sets its own.
                    mPrinter.Write("1B40", mPrinter.CMD); //初始化
                } else if ("1".equals(templatesBean.getIsQRCode())) {
                    //二维码
                    if (templatesBean.getLayout() == 1) {
                        //居中 1B 61 01
                        mPrinter.Write("1B6101",
                                mPrinter.CMD);
                    } else {
                        //居左 1B 61 00
                        mPrinter.Write("1B6100",
                                mPrinter.CMD);
                    }
                    // Same brand lookup as for logos, but YKE has its own QR routine that uses
                    // stored-symbol commands instead of a raster image.
                    switch (PrinterBrand.valueOf(mPrinter.getBrand())) {
                        case YK:
                            printQRCode_YK(templatesBean, mPrinter);
                            break;
                        case YKE:
                            printQRCode_YKE(templatesBean, mPrinter);
                            break;
                        case XS:
                            printQRCode_XS(templatesBean, mPrinter);
                            break;
                        case BYXP:
                            printQRCode_BY(templatesBean, mPrinter);
                            break;
                        case ZHIQI:
                            printQRCode_ZQ(templatesBean, mPrinter);
                            break;
                        default:
                            printQRCode(templatesBean, mPrinter);
                            break;
                    }
                    //换行
                    mPrinter.Write("\n", mPrinter.STRING);
                    mPrinter.Write("1B40", mPrinter.CMD); //初始化
                } else {
                    if (templatesBean.getLayout() == 1) {
                        //居中 1B 61 01
                        mPrinter.Write("1B6101",
                                mPrinter.CMD);
                    } else if (templatesBean.getLayout() == 2) {
                        //右对齐 1B 61 02
                        mPrinter.Write("1B6102",
                                mPrinter.CMD);
                    } else {
                        //左对齐 1B 61 00
                        mPrinter.Write("1B6100",
                                mPrinter.CMD);
                    }
                    // Each text entry sends its own size command, so a size from the previous text
                    // entry never carries over.
                    mPrinter.Write(transCode(templatesBean.getWidthLevel(), templatesBean.getHeightLevel()),
                            mPrinter.CMD);
                    mPrinter.Write(templatesBean.getContent() + "\n",
                            mPrinter.STRING);
                }
            }
            // Feeds footLine blank lines after each copy; zero or a negative value feeds none.
            for (int k = 0; k < footLine; k++) {
                //走纸
                mPrinter.Write("\n",
                        mPrinter.STRING);
            }
            // cutType is raw hex sent as a command after the feed, once per copy; null or blank
            // skips cutting.
            if (null != cutType && !cutType.trim().equals("")) {
                //切纸
                mPrinter.Write(cutType, mPrinter.CMD);
            }
        }
        // Success is reported once after all copies are written; no per-entry result is checked.
        responseEntity.setCode(200);
        responseEntity.setMsg("打印成功");
        if (null != printModelCallBack) {
            printModelCallBack.result(responseEntity);
        }
    }

    /**
     * Receives the single ResponseEntity of a printModel call: code 404 with a message when the
     * printer or the list is missing, 200 after printing.
     */
    public interface PrintModelCallBack {
        void result(ResponseEntity responseEntity);
    }

    /**
     * Builds GS ! with the width and height levels appended as decimal digits, so together they
     * form one size byte only when each is 0–9; e.g. width 1 and height 1 give 1D2111.
     */
    public static String transCode(int wd, int ht) {
        StringBuffer cl = new StringBuffer();
        cl.append("1D21");
        cl.append(wd);
        cl.append(ht);
        return cl.toString();
    }

    //失败返回null
    private static Bitmap getBitmap(String base64Str) {
        // Base64.DEFAULT decoding throws IllegalArgumentException on malformed input rather than
        // returning null.
        byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
        Bitmap bMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bMap;
    }

    //平斗小票机器打印二维码
    public static void printQRCode(TemplatesBean templatesBean, serialPort mPrinter) {
        // The content bytes use the platform default charset, and the hex string holds two
        // characters per byte.
        String mString = StringConvert.bytes2HexString(templatesBean.getContent().getBytes());

        // Byte count of the content; e.g. ABC gives hex 414243 and length 3.
        int length = mString.length() / 2;

        // The length goes out as its low byte followed by a fixed 00, so content of 256 bytes or
        // more has only the low 8 bits of its length sent; ABC gives the field 0300.
        mPrinter.Write("1D" + "5A" + "02" + "1B" + "5A" + "03" + "4C" + "06" + StringConvert.bytes2HexString((byte) (length)) + "00" +
                mString, mPrinter.CMD);       //二维码
    }

    //熙旺小票机器打印二维码
    public static void printQRCode_YK(TemplatesBean templatesBean, serialPort mPrinter) {
        // The QR is rendered as a square image of imageSize pixels per side; empty content makes
        // createQRImage return null and nothing is printed.
        Bitmap bitmap = createQRImage(templatesBean.getContent(), templatesBean.getImageSize(), templatesBean.getImageSize());
        if (bitmap == null) {
            return;
        }
        // Raster bytes are hex-encoded because Write takes command data as a hex string, as the
        // literal commands in this class show.
        byte[] rasBytes = draw2PxPoint(bitmap);
        String rasterHex = StringConvert.bytesToHexString(rasBytes);
        // Splitting at the band ends removes the line-feed byte that draw2PxPoint writes after each
        // band. This routine writes it back as a STRING newline after each chunk.
        String[] split = splitBands(rasterHex, bitmap.getWidth(), bitmap.getHeight());
        for (String splitSingle : split) {
            mPrinter.Write(splitSingle, mPrinter.CMD);
            mPrinter.Write("\n", mPrinter.STRING);
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void printLogo_ZQ(Bitmap bm, serialPort mPrinter) {
        if (bm == null) {
            return;
        }
        // The bitmap passed to draw2PxPoint is the one compressBitmap returns, and splitBands must
        // receive that same bitmap's width and height, since band offsets are computed from them.
        bm = PicFromPrintUtil.compressBitmap(bm, 150);
        byte[] rasBytes = draw2PxPoint(bm);
        String rasterHex = StringConvert.bytesToHexString(rasBytes);
        String[] split = splitBands(rasterHex, bm.getWidth(), bm.getHeight());
        // Unlike printLogo_YK, no line feed is written between chunks; each waits sleepTime3
        // milliseconds.
        for (String splitSingle : split) {
            mPrinter.Write(splitSingle, mPrinter.CMD);
            try {
                Thread.sleep(sleepTime3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void printQRCode_ZQ(TemplatesBean templatesBean, serialPort mPrinter) {
        Bitmap bitmap = createQRImage(templatesBean.getContent(), templatesBean.getImageSize(), templatesBean.getImageSize());
        if (bitmap == null) {
            return;
        }
        byte[] rasBytes = draw2PxPoint(bitmap);
        String rasterHex = StringConvert.bytesToHexString(rasBytes);
        String[] split = splitBands(rasterHex, bitmap.getWidth(), bitmap.getHeight());
        for (String splitSingle : split) {
            mPrinter.Write(splitSingle, mPrinter.CMD);
            try {
                // Waits a fixed 500 milliseconds per chunk, longer than the other ZHIQI and BYXP
                // routines.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void printQRCode_YKE(TemplatesBean templatesBean, serialPort mPrinter) {
        // TextUtils.isEmpty covers both null and empty content, which print nothing.
        if (TextUtils.isEmpty(templatesBean.getContent())) return;

        // Three GS ( k setup commands precede the data; in each, the two bytes after 1D286B give
        // the count of bytes that follow.
        mPrinter.Write("1D286B040031413100", mPrinter.CMD);
        mPrinter.Write("1D286B0300314307", mPrinter.CMD);
        mPrinter.Write("1D286B0300314530", mPrinter.CMD);

        byte[] tempSend = templatesBean.getContent().getBytes();
        // The store command's length is the content length plus 3, for the 31 50 30 bytes, split
        // into low and high bytes; e.g. 300 content bytes give 303, sent as 2F 01.
        byte[] sendData = new byte[]{0x1D, 0x28, 0x6B, (byte) ((tempSend.length + 3) & 0xff), (byte) ((tempSend.length + 3) >> 8 & 0xff), 0x31, 0x50, 0x30};
        sendData = concat(sendData, tempSend);
        // Header and content go out together as one hex command.
        mPrinter.Write(StringConvert.bytes2HexString(sendData), mPrinter.CMD);

        // The data must be stored before this print command, which prints the stored symbol.
        mPrinter.Write("1D286B0300315130", mPrinter.CMD);
    }

    //针式小票机器
    public static void printQRCode_XS(TemplatesBean templatesBean, serialPort mPrinter) {
        // Renders the content as an imageSize-square QR bitmap; null or empty content returns
        // without writing.
        Bitmap bitmap = createQRImage(templatesBean.getContent(), templatesBean.getImageSize(), templatesBean.getImageSize());
        if (bitmap == null) {
            return;
        }
        byte[] rasBytes = draw2PxPoint(bitmap);
        String rasterHex = StringConvert.bytesToHexString(rasBytes);
        String[] split = splitBands(rasterHex, bitmap.getWidth(), bitmap.getHeight());
        for (String splitSingle : split) {
            // This routine restores the "0a" removed by splitBands inside the same CMD write.
            mPrinter.Write(splitSingle + "0a", mPrinter.CMD);
            try {
                // Pauses a full second per band, the longest wait among the band-based routines.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //BYXP打印机打印图片
    public static void printLogo_BY(Bitmap bm, serialPort mPrinter) {
        if (bm == null) {
            return;
        }
        // Same steps as printLogo_ZQ: compress, pack into bands, then write each chunk and wait
        // sleepTime3 milliseconds without a line feed.
        bm = PicFromPrintUtil.compressBitmap(bm, 150);
        byte[] rasBytes = draw2PxPoint(bm);
        String rasterHex = StringConvert.bytesToHexString(rasBytes);
        String[] split = splitBands(rasterHex, bm.getWidth(), bm.getHeight());
        for (String splitSingle : split) {
            mPrinter.Write(splitSingle, mPrinter.CMD);
            try {
                Thread.sleep(sleepTime3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //BYXP打印机打印二维码
    public static void printQRCode_BY(TemplatesBean templatesBean, serialPort mPrinter) {
        Bitmap bitmap = createQRImage(templatesBean.getContent(), templatesBean.getImageSize(), templatesBean.getImageSize());
        if (bitmap == null) {
            return;
        }
        byte[] rasBytes = draw2PxPoint(bitmap);
        String rasterHex = StringConvert.bytesToHexString(rasBytes);
        String[] split = splitBands(rasterHex, bitmap.getWidth(), bitmap.getHeight());
        for (String splitSingle : split) {
            mPrinter.Write(splitSingle, mPrinter.CMD);
            try {
                Thread.sleep(sleepTime3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void printLogo_PD(Bitmap bm, serialPort mPrinter) {
        if (bm == null) {
            return;
        }
        // compressBitmap's result replaces bm, so bitmapToString and the BW it sets describe the
        // compressed image.
        bm = PicFromPrintUtil.compressBitmap(bm, 150);
        //平斗小票打印机
        String[] mData = bitmapToString(bm);
        for (int i = 0; i < mData.length; i++) {
            // Each strip is sent as 1B4B, the width in hex, 00, the column bytes, then 1B31000A.
            // Integer.toHexString has no padding, so the width fills exactly one byte only for 16
            // to 255 columns; e.g. 200 gives c8.
            mPrinter.Write("1B4B"
                            + Integer.toHexString(BW)
                            + "00"
                            + mData[i]
                            + "1B31000A"
                    , mPrinter.CMD);
        }
    }

    public static void printLogo_YK(Bitmap bit, serialPort mPrinter) {
        if (bit == null) {
            return;
        }
        // compressBitmap's result is used for every later step, so band offsets match the
        // compressed size.
        bit = PicFromPrintUtil.compressBitmap(bit, 150);
        byte[] rasBytes = draw2PxPoint(bit);
        String rasterHex = StringConvert.bytesToHexString(rasBytes);
        String[] split = splitBands(rasterHex, bit.getWidth(), bit.getHeight());
        for (String splitSingle : split) {
            mPrinter.Write(splitSingle, mPrinter.CMD);
            try {
                Thread.sleep(sleepTime3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The newline that restores each band's removed line feed follows the pause here,
            // whereas printLogo_XS writes it before pausing.
            mPrinter.Write("\n", mPrinter.STRING);
        }
    }


    public static void printLogo_XS(Bitmap bit, serialPort mPrinter) {
        if (bit == null) {
            return;
        }
        bit = PicFromPrintUtil.compressBitmap(bit, 150);
        byte[] rasBytes = draw2PxPoint(bit);
        String rasterHex = StringConvert.bytesToHexString(rasBytes);
        String[] split = splitBands(rasterHex, bit.getWidth(), bit.getHeight());
        for (String splitSingle : split) {
            mPrinter.Write(splitSingle, mPrinter.CMD);
            mPrinter.Write("\n", mPrinter.STRING);
            try {
                Thread.sleep(sleepTime3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Converts a bitmap to ESC * mode 33 data: after the line-spacing command, each band of 24
     * rows gets a 5-byte header, three bytes per column and a line feed, so one band takes 6 + 3 ×
     * width bytes.
     */
    public static byte[] draw2PxPoint(Bitmap bmp) {
        int nWidth = bmp.getWidth();
        int nHeight = bmp.getHeight();
        int nHexIndex = 0;
        // Width × height / 8 covers the pixel bits; the extra 1000 bytes are headroom for the
        // 3-byte prefix, 6 bytes of header and line feed per band, and the blank rows padding the
        // last band. Unused bytes stay zero and end up in the last chunk splitBands returns.
        byte[] mDataBuffer = new byte[nWidth * nHeight / 8 + 1000];

        //行间距设为0
        // Sets line spacing to 0 so the 24-dot bands print without gaps between them.
        mDataBuffer[nHexIndex++] = 0x1B;
        mDataBuffer[nHexIndex++] = 0x33;
        mDataBuffer[nHexIndex++] = 0x00;
        byte zj;

        // Comparing with height / 24f rounds the band count up: a height of 50 gives 2.08, so
        // bands 0, 1 and 2 run, and rows 50–71 read as white through px2Byte.
        for (int i = 0; i < bmp.getHeight() / 24f; i++) {
            //每次只打印24px
            mDataBuffer[nHexIndex++] = 0x1B;
            mDataBuffer[nHexIndex++] = 0x2A;//模式
            mDataBuffer[nHexIndex++] = 33;
            // Width is split little-endian: 300 columns give nL 44 and nH 1.
            mDataBuffer[nHexIndex++] = (byte) (nWidth % 256);   //nL
            mDataBuffer[nHexIndex++] = (byte) (nWidth / 256);   //nH

            for (int j = 0; j < nWidth; j++) {
                // Each column of a band is three bytes, the top 8 rows first.
                for (int k = 0; k < 3; k++) {
                    for (int b = 0; b < 8; b++) {
                        zj = px2Byte(j, i * 24 + k * 8 + b, bmp);
                        // x += x + zj doubles the byte and adds the new dot, a left shift, so
                        // after 8 steps the topmost pixel sits in the most significant bit; e.g.
                        // dots 1,0,1,0,0,0,0,0 give 0xA0.
                        mDataBuffer[nHexIndex] += (mDataBuffer[nHexIndex] + zj);
                    }
                    nHexIndex++;
                }
            }
            // A line feed ends each band, and splitBands in the callers relies on it.
            mDataBuffer[nHexIndex++] = 10;
        }
        return mDataBuffer;
    }

    /**
     * Cuts the hex of draw2PxPoint's output at each band's line feed, which is dropped: the first
     * chunk holds the line-spacing command and band 1, the last one the unused tail.
     */
    private static String[] splitBands(String hex, int width, int height) {
        // band counts hex characters per band: (5 header + 3 × width + 1 line feed) bytes,
        // doubled. Chunk i starts after the 6-character prefix at 6 + i × band and stops at 4 + (i
        // + 1) × band, dropping the 0a. E.g. width 2, height 24: band is 24, chunk 0 spans
        // characters 0–27, and the tail starts at 30.
        int bands = (int) Math.ceil(height / 24f), band = (6 + width * 3) * 2;
        String[] split = new String[bands + 1];
        for (int i = 0; i <= bands; i++) {
            split[i] = hex.substring(i == 0 ? 0 : 6 + i * band, i < bands ? 4 + (i + 1) * band : hex.length());
        }
        return split;
    }

    public static byte px2Byte(int x, int y, Bitmap bit) {
        // Coordinates past the edge count as white, which lets draw2PxPoint read beyond the last
        // row when padding the final band.
        if (x < bit.getWidth() && y < bit.getHeight()) {
            byte b;
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray(red, green, blue);
            // Dark pixels, gray below 128, become dot 1; e.g. pure red 0xFFFF0000 gives gray 76
            // and prints. Alpha is ignored.
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
            return b;
        }
        return 0;
    }

    static int RGB2Gray(int r, int g, int b) {
        // The weights sum to 1, so the result stays within 0–255; the cast truncates the fraction.
        int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);  //灰度转化公式
        return gray;
    }

    /**
     * Encodes a bitmap for printLogo_PD as one hex string per 8-row strip, each byte built from
     * one column's 8 vertical pixels listed top to bottom. Returns null for a null bitmap.
     */
    public static String[] bitmapToString(Bitmap bitmap) {
        String[] hex = null;
        if (bitmap != null) {
            // Also sets the static BW and BH, which printLogo_PD reads afterwards.
            int w = BW = bitmap.getWidth();
            int h = BH = bitmap.getHeight();
            int w_h = w * h;
            int pixels[] = new int[w_h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            String binaryString = "";
            StringBuilder pixsinfo = new StringBuilder();
            for (int i = 0; i < w_h; i++) {
                int red = (pixels[i] & 0x00ff0000) >> 16; // 取高两位
                int green = (pixels[i] & 0x0000ff00) >> 8; // 取中两位
                int blue = pixels[i] & 0x000000ff; // 取低两位
                int gray = PicFromPrintUtil.RGB2Gray(red, green, blue);
                if (gray < 128) {
                    pixsinfo.append("1");
                } else {
                    pixsinfo.append("0");
                }
            }
            binaryString = pixsinfo.toString();
            // Padding with whole zero rows lets every strip read 8 full rows; e.g. height 50 adds
            // 6 rows of BW zeros and gives 7 strips.
            if (BH % 8 != 0) {
                //高度对8取余判断是否是8的倍数
                //如果不是的话，用“0”补上直到是8的倍数
                for (int i = 0; i < 8 - BH % 8; i++) {
                    for (int j = 0; j < BW; j++) {
                        binaryString += "0";
                    }
                }
                binaryLength = BH / 8 + 1;
            } else {
                binaryLength = BH / 8;
            }

            StringBuilder releaseString = new StringBuilder();
            for (int i = 0; i < binaryLength; i++) {
                for (int j = 0; j < BW; j++) {
                    for (int k = 0; k < 8; k++) {
                        // Index j + BW × (8i + k) picks column j of row 8i + k, so each
                        // comma-separated group lists one column's 8 rows from top to bottom.
                        releaseString.append(binaryString.substring(j + BW * k + BW * 8 * i, j + BW * k + 1 + BW * 8 * i));
                    }
                    releaseString.append(",");
                }
            }

            // Splitting on commas yields binaryLength × BW groups of 8 characters, in
            // strip-then-column order.
            String[] stringToBytes = releaseString.toString().split(",");
            hex = new String[binaryLength];
            StringBuilder sb = new StringBuilder();
            String hex1;

            for (int i = 0; i < binaryLength; i++) {
                for (int j = 0; j < BW; j++) {
                    // Each 8-character group is turned into a byte by StringConvert and appended
                    // in hex; hex[i] then holds strip i, BW bytes long.
                    hex1 = StringConvert.bytesToHexString(StringConvert.conver2HexToByte(stringToBytes[i * BW + j]));
                    sb.append(hex1);
                }
                hex[i] = sb.toString();
                sb.setLength(0);
            }
            return hex;
        }
        return hex;
    }


    /**
     * 打开粗体命令
     */
    public static byte[] boldOn() {
        // Only builds ESC E with 0x0f as raw bytes; nothing is written to the printer here.
        byte[] B = new byte[3];
        B[0] = 0x1B;
        B[1] = 0x45;
        B[2] = 0x0f;
        return B;
    }

    /**
     * Same command with n = 0.
     */
    public static byte[] boldOff() {
        byte[] B = new byte[3];
        B[0] = 0x1B;
        B[1] = 0x45;
        B[2] = 0x00;
        return B;
    }

    /**
     * 方法描述：创建二维码位图
     * 参数：内容，二维码宽度，二维码高度
     */
    public static Bitmap createQRImage(String url, int QR_WIDTH, int QR_HEIGHT) {
        try {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes non-ASCII content encode as its UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix martix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Reads only the requested QR_WIDTH × QR_HEIGHT area of the matrix, row by row: opaque
            // black for set modules, opaque white otherwise.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (martix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 方法描述：String转int
     */
    public static int StringToInt(String value) {
        int i = 0;
        if (null == value || "".equals(value.trim())) {
            return i;
        }
        // Non-numeric text throws NumberFormatException; only null, empty or all-blank input gives
        // 0.
        return Integer.parseInt(value);
    }

    /**
     * 将hexString转换成byte字节数组
     *
     * @param hexString 待转换为byte字节数组的16进制格式的字符串
     * @return 转换后的byte字节数组，若hexString参数为null或者空字符串，则返回null。
     */
    public static byte[] hexStringToBytes2(String hexString) {
        // Null or empty input returns null; otherwise each pair of characters becomes one byte,
        // e.g. 1b40 gives 0x1B 0x40. An odd trailing character is ignored.
        if (hexString != null && !hexString.equals("")) {
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] result = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                result[i] = (byte) (charToByte(hexChars[pos]) << 4 |
                        charToByte(hexChars[pos + 1]));
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * 描述：单个字符转化成byte字节
     *
     * @param c 需转换成byte字节的字符
     * @return 转换后的byte字节
     */
    private static byte charToByte(char c) {
        // indexOf returns -1 for a non-hex character, which as a byte is 0xFF; so G0 decodes to
        // 0xF0 and 0G to 0xFF.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 生成一维条形码
     *
     * @param content
     * @param w
     * @param h
     * @return
     * @throws WriterException
     */
    public static Bitmap CreateOneDCode(String content, int w, int h)
            throws WriterException {
        // 生成一维条码,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.CODE_128, w, h);
        // The bitmap takes the matrix's own width and height rather than w and h.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Every row copies row 0 of the matrix, since a CODE_128 symbol is the same in
                // every row.
                if (matrix.get(x, 0)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 将文字转成图片
     *
     * @param conString
     * @param w
     * @param h
     * @param textsize
     * @return
     */
    public static Bitmap StringToBitmap(String conString, int w, int h, int textsize, int y_offset) {

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(result, 0, 0, null);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textsize);
        textPaint.setColor(0xff000000);
        // Lines wrap at width − 8 and are centered; spacing multiplier 1 and extra 0 keep the
        // font's own line height.
        StaticLayout staticLayout = new StaticLayout(conString, textPaint,
                result.getWidth() - 8, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // The offset moves only the text down; drawColor below still fills the whole bitmap, as it
        // ignores the translation.
        canvas.translate(0, y_offset);// 从坐标 （0，y_offset）开始画
        // Filling white must come before drawing the layout; filling afterwards would paint over
        // the text.
        canvas.drawColor(0xffffffff);
        staticLayout.draw(canvas);
        return result;
    }

    /**
     * 将两个Bitmap 合成为一个 其实也是像素合并
     *
     * @param bit1
     * @param bit2
     * @return
     */
    public static Bitmap CombBitmap(Bitmap bit1, Bitmap bit2) {
        // Stacks bit2 under bit1 at bit1's width, scaling a bit2 of other width to it with its
        // aspect kept. E.g. bit1 200×100 and bit2 100×30: bit2 becomes 200×60 and the result
        // 200×160.
        int dstWidth = bit1.getWidth();
        int dstHeight = bit1.getHeight();

        Bitmap result = null;

        if (bit2.getWidth() != dstWidth) {
            // Integer division truncates the scaled height.
            dstHeight += bit2.getHeight() * dstWidth / bit2.getWidth();

            result = Bitmap
                    .createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);// 创建一个能容纳两张图的新位图
            Canvas canvas = new Canvas(result);
            Bitmap dstBit = getNewSizeBitmap(bit2, dstWidth, bit2.getHeight()
                    * dstWidth / bit2.getWidth());
            canvas.drawBitmap(bit1, 0, 0, null);// 在 0，0坐标开始画入src
            canvas.drawBitmap(dstBit, 0, bit1.getHeight(), null);// 在src的下方继续画入dst
        } else {

            dstHeight += bit2.getHeight();

            result = Bitmap
                    .createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);// 创建一个能容纳两张图的新位图
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bit1, 0, 0, null);// 在 0，0坐标开始画入src
            canvas.drawBitmap(bit2, 0, bit1.getHeight(), null);// 在src的下方继续画入dst
        }
        return result;
    }

    /**
     * 设置位图的大小
     *
     * @param src       原始位图
     * @param newWidth  新的宽度
     * @param newHeight 新的高度
     * @return
     */
    public static Bitmap getNewSizeBitmap(Bitmap src, int newWidth,
                                          int newHeight) {
        // Separate factors let width and height scale independently; with filtering on,
        // createBitmap smooths the scaled result.
        float scaleWidth = ((float) newWidth) / src.getWidth();
        float scaleHeight = ((float) newHeight) / src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap dstbmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
        return dstbmp;
    }

    /**
     * 生成一维条码位图+文字，其实也是合成
     *
     * @param conString
     * @param w
     * @param h
     * @param dis
     * @return
     * @throws WriterException
     */
    public static Bitmap CreateOneDCodeAndString(String conString, int w,
                                                 int h, String dis, int textsize, int y_offset) throws WriterException {
        // Barcode and text strip heights add up to h: e.g. h 120, textsize 24, y_offset 6 give a
        // 90-pixel barcode and a 30-pixel strip. If the barcode is not w wide, CombBitmap rescales
        // the strip to the barcode's width.
        Bitmap cBit = CreateOneDCode(conString, w, h - textsize - y_offset);
        // The caption is dis followed by the encoded content.
        Bitmap tBit = StringToBitmap(dis + conString, w, textsize + y_offset, textsize, y_offset);
        return CombBitmap(cBit, tBit);
    }
}
