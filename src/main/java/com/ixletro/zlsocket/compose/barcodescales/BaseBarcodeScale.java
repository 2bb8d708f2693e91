/*
 * Base type for barcode-scale drivers: each subclass keeps the DeviceInfo given at construction
 * and implements sendPluData, while the static helpers turn PluMessageEntity items into scale
 * records and push bytes to a scale. Data flows from an entity through one of the commodityToPLU
 * builders or the Naikesi byte converters, then into a send helper over a socket that the caller
 * opens and owns. The builders reject an entry by returning "" (text builders) or null
 * (convertStringToBytesForNaikesi_plu) when the PLU is out of range or the barcode is not all
 * digits, so callers should skip such results before sending. sendUDP retries over UDP port 5100,
 * and the TCP helpers differ in whether they flush and how much reply they read.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import com.ixletro.zlsocket.compose.DeviceInfo;
import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.utils.L;
import com.ixletro.zlsocket.utils.StringConvert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内容摘要：所有条码秤继承的基类
 */
public abstract class BaseBarcodeScale {

    private static final String TAG = "BaseBarcodeScale";
    /**
     * Package-private so subclasses in this package can read the device settings; none of the
     * static helpers here can use it.
     */
    DeviceInfo info;

    public BaseBarcodeScale(DeviceInfo info) {
        this.info = info;
    }

    /**
     * Each concrete scale supplies its own upload of the given entries, using the builders and
     * send helpers below.
     */
    public abstract void sendPluData(final List<PluMessageEntity> pluMessageEntities, BarcodeScaleCallback callback);

    /*
    发送udp
    */
    public static void sendUDP(int MAXNUM, byte[] str_send, DatagramSocket ds, InetAddress loc, DatagramPacket dp_receive, int tries, boolean receivedResponse) throws IOException {
        // create a packet from the string
        DatagramPacket dp_send = new DatagramPacket(str_send, str_send.length, loc, 5100);

        // sendUDP sends to port 5100 of loc and waits for a reply, resending after each timeout
        // until MAXNUM attempts in total. A timeout only arrives as InterruptedIOException if ds
        // has a receive timeout set, otherwise receive blocks. tries and receivedResponse are
        // passed by value, so the caller sees no change to them and must read the reply from
        // dp_receive. Example: MAXNUM 3, tries 0 and no replies gives three sends, then the
        // give-up log.
        while (!receivedResponse && tries < MAXNUM) {
            // send the packet
            ds.send(dp_send);
            // wait for response
            try {
                ds.receive(dp_receive);
                // check if the response is from the right place
                if (!dp_receive.getAddress().equals(loc)) {
                    // This IOException is not an InterruptedIOException, so it leaves the method
                    // instead of triggering a resend.
                    throw new IOException("Received packet from an umknown source");
                }
                receivedResponse = true;
            } catch (InterruptedIOException e) {
                // we didn't get anything, need to re-send
                tries += 1;
                L.e("Time out," + (MAXNUM - tries) + " more tries...");
            }
        }
        if (receivedResponse) {
            L.e("client received data from server：");
            L.e(new String(dp_receive.getData(), 0,
                    dp_receive.getLength()) + " from "
                    + dp_receive.getAddress().getHostAddress() + ":"
                    + dp_receive.getPort());
            // Resets the packet length so dp_receive can be reused for the next receive; its
            // buffer must hold at least 1024 bytes, or setLength throws.
            dp_receive.setLength(1024);

        } else {
            L.e("No response -- give up.");
        }
    }

    /**
     * Returns exactly num characters: shorter input is left-padded with '0', longer input keeps
     * only its last num characters, and null is treated as "". Examples: ("12", 4) gives "0012";
     * ("123456", 4) gives "3456"; (null, 3) gives "000".
     */
    public static String formatCode(String code, int num) {
        if (code == null)
            code = "";
        StringBuffer sb = new StringBuffer(code);
        if (num > code.length()) {
            // The bound uses the original code length, not sb's growing length, so exactly num -
            // code.length() zeros are inserted.
            for (int j = 0; j < num - code.length(); j++)
                sb.insert(0, "0");
        } else {
            sb.delete(0, code.length() - num);
        }
        return sb.toString();
    }

    public static String wordCheck(String word) {
        String text = word;
        // Names are cut to their first nine characters before conversion, so at most nine
        // characters reach getWordCode.
        if (text.length() > 9) {
            text = text.substring(0, 9);
        }

        return StringConvert.getWordCode(text);
    }

    /**
     * Tcp 发送
     *
     * @param btye
     * @param socket
     */
    public static void sendMessage_btye(final byte[] btye, Socket socket) {
        // Writes and flushes the whole array, then blocks until the scale sends a line or the
        // stream ends (or a socket read timeout fires). Any exception is only logged, so the
        // caller cannot tell whether the send worked.
        try {
            L.i(TAG, "send:" + new String(btye));
            OutputStream os = socket.getOutputStream();// 字节输出流
            os.write(btye);
            os.flush();// 刷新
            InputStream in = socket.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // The reply is decoded with the platform default charset and is only logged.
            String message = br.readLine();
            L.i(TAG, message);
        } catch (Exception e) {
            L.e(TAG, "error:" + e.getMessage());
        }
    }


    public static boolean sendMessage_byte_sigang(final byte[] btye,
                                                  Socket socket) {
        // Returns false only when the write fails. A failed read of the one reply byte below is
        // printed but still counts as success.
        try {
            OutputStream out = socket.getOutputStream();// 字节输出流
            out.write(btye);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // wait for the scale's reply; its value is not checked
            InputStream in = socket.getInputStream();
            in.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tcp 发送
     *
     * @param btye
     * @param socket
     */
    public static void sendMessage_btye_naikesi(final byte[] btye, Socket socket) {
        // A null array, such as a rejected convertStringToBytesForNaikesi_plu result, is skipped
        // without touching the socket. Unlike sendMessage_btye, no reply is read.
        if (btye == null) {
            return;
        }
        try {
            L.i(TAG, "send:" + new String(btye));
            OutputStream os = socket.getOutputStream();// 字节输出流
            os.write(btye);
            os.flush();// 刷新
        } catch (Exception e) {
            L.e(TAG, "error:" + e.getMessage());
        }
    }

    /**
     * Builds one text record: "!0V", 4-digit PLU, "A", 7-digit barcode, 6-digit price in
     * hundredths, type, zeros, 3-digit shelf field, department, fixed digits, 5-digit tare, a zero
     * run, then the encoded name three times separated by "B", "C", "D" and ended by "E". Any
     * parse failure or null field is caught and leaves the result "".
     */
    public static String commodityToPLU(PluMessageEntity commodityEntity, String departmentnum) {
        String plu = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("!0V");
            // The PLU is written in four digits, so only 1 to 9999 pass.
            if (Integer.parseInt(commodityEntity.getPlu()) > 9999 || Integer.parseInt(commodityEntity.getPlu()) < 1)
                return "";
            // The raw PLU string is padded, not the parsed number: "12" becomes "0012".
            sb.append(formatCode(commodityEntity.getPlu(), 4));
            sb.append("A");
            Pattern pattern = Pattern.compile("^[0-9]\\d*$");
            // The pattern needs the whole barcode to be one or more digits, so "" or "12a" rejects
            // the record.
            Matcher matcher = pattern.matcher(commodityEntity.getBarcode());

            boolean rs = matcher.find();
            if (rs)
                sb.append(formatCode(commodityEntity.getBarcode(), 7));
            else
                return "";
            // Price is scaled to hundredths and rounded: "3.456" gives 345.6, rounded to 346,
            // written "000346". A price of 12345.67 gives 1234567 and keeps only its last six
            // digits, "234567".
            sb.append(formatCode((Math.round(Float.parseFloat(commodityEntity.getPrice()) * 100)) + "", 6));
            sb.append(commodityEntity.getType());
            sb.append("000000");
            sb.append(formatCode(commodityEntity.getIndate(), 3));
            sb.append(departmentnum);//部门
            sb.append("010000000000000");
            // Tare is written as given, not scaled: "50" becomes "00050".
            sb.append(formatCode(commodityEntity.getTare(), 5));
            sb.append("0000000000000000000000000000B");
            sb.append(wordCheck(commodityEntity.getCommodityName()));
            sb.append("C");
            sb.append(wordCheck(commodityEntity.getCommodityName()));
            sb.append("D");
            sb.append(wordCheck(commodityEntity.getCommodityName()));
            sb.append("E");
            plu = sb.toString();
        } catch (Exception e) {

        }
        // "" here means the entry was rejected or a field failed to parse.
        return plu;
    }

    /**
     * Same layout as commodityToPLU except that the "01" pair comes before the department number
     * rather than after it.
     */
    public static String commodityToPLU_YS(PluMessageEntity commodityEntity, String departmentnum) {
        String plu = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("!0V");
            if (Integer.parseInt(commodityEntity.getPlu()) > 9999 || Integer.parseInt(commodityEntity.getPlu()) < 1)
                return "";
            sb.append(formatCode(commodityEntity.getPlu(), 4));
            sb.append("A");
            Pattern pattern = Pattern.compile("^[0-9]\\d*$");
            Matcher matcher = pattern.matcher(commodityEntity.getBarcode());

            boolean rs = matcher.find();
            if (rs)
                sb.append(formatCode(commodityEntity.getBarcode(), 7));
            else
                return "";
            sb.append(formatCode((Math.round(Float.parseFloat(commodityEntity.getPrice()) * 100)) + "", 6));
            sb.append(commodityEntity.getType());
            sb.append("000000");
            sb.append(formatCode(commodityEntity.getIndate(), 3));
            // With a two-character department this keeps the record the same length as in
            // commodityToPLU.
            sb.append("01");
            sb.append(departmentnum);//部门
            sb.append("0000000000000");
            sb.append(formatCode(commodityEntity.getTare(), 5));
            sb.append("0000000000000000000000000000B");
            sb.append(wordCheck(commodityEntity.getCommodityName()));
            sb.append("C");
            sb.append(wordCheck(commodityEntity.getCommodityName()));
            sb.append("D");
            sb.append(wordCheck(commodityEntity.getCommodityName()));
            sb.append("E");
            plu = sb.toString();
        } catch (Exception e) {

        }
        return plu;
    }

    /**
     * Same layout as commodityToPLU, but PLUs above 4000 are rejected and the department number is
     * written twice in place of the department-plus-"01" part.
     */
    public static String commodityToPLU_BLC(PluMessageEntity commodityEntity, String departmentnum) {
        String plu = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("!0V");
            if (Integer.parseInt(commodityEntity.getPlu()) > 4000 || Integer.parseInt(commodityEntity.getPlu()) < 1)
                return "";
            sb.append(formatCode(commodityEntity.getPlu(), 4));
            Pattern pattern = Pattern.compile("^[0-9]\\d*$");
            Matcher matcher = pattern.matcher(commodityEntity.getBarcode());

            boolean rs = matcher.find();
            sb.append("A");
            if (rs)
                sb.append(formatCode(commodityEntity.getBarcode(), 7));
            else
                return "";
            sb.append(formatCode((Math.round(Float.parseFloat(commodityEntity.getPrice()) * 100)) + "", 6));
            sb.append(commodityEntity.getType());
            sb.append("000000");
            sb.append(formatCode(commodityEntity.getIndate(), 3));
            sb.append(departmentnum);//部门
            sb.append(departmentnum);
            sb.append("0000000000000");
            sb.append(formatCode(commodityEntity.getTare(), 5));
            sb.append("0000000000000000000000000000B");
            sb.append(wordCheck(commodityEntity.getCommodityName()));
            sb.append("C");
            sb.append(wordCheck(commodityEntity.getCommodityName()));
            sb.append("D");
            sb.append(wordCheck(commodityEntity.getCommodityName()));
            sb.append("E");
            plu = sb.toString();
        } catch (Exception e) {

        }
        return plu;
    }

    /**
     * Validates the entry (PLU 1 to 4000, all-digit barcode) and returns only the PLU padded to 8
     * digits, such as "00000012" for "12"; "" means rejected.
     */
    public static String commodityToPLU_SG(PluMessageEntity commodityEntity) {
        String plu = "";
        try {
            StringBuffer sb = new StringBuffer();
            if (Integer.parseInt(commodityEntity.getPlu()) > 4000 || Integer.parseInt(commodityEntity.getPlu()) < 1)
                return "";
            sb.append(formatCode(commodityEntity.getPlu(), 8));
            Pattern pattern = Pattern.compile("^[0-9]\\d*$");
            Matcher matcher = pattern.matcher(commodityEntity.getBarcode());

            boolean rs = matcher.find();
            if (!rs)
                return "";

            plu = sb.toString();
        } catch (Exception e) {

        }
        return plu;
    }

    /**
     * Builds the status record for the sigang format: a type prefix, 8-digit price in hundredths,
     * fixed digits, department, last 5 barcode digits, a 4-digit shelf field and a 4-digit tare.
     * Unlike the other builders, the PLU number is not checked here.
     */
    public static String commodityToPLU_sigang_status(PluMessageEntity commodityEntity, String departmentnum) {
        String plu = "";
        try {
            StringBuffer sb = new StringBuffer();
            Pattern pattern = Pattern.compile("^[0-9]\\d*$");
            Matcher matcher = pattern.matcher(commodityEntity.getBarcode());

            boolean rs = matcher.find();
            if (!rs)
                return "";
            // Type "" or "0" and type "1" pick different prefixes; any other type appends no
            // prefix, so the record comes out shorter.
            switch (commodityEntity.getType()) {
                case ""://称重
                case "0":
                    sb.append("08005d2096");
                    break;
                case "1"://标准
                    sb.append("09005d2096");
                    break;
            }
            // Price "3.5" becomes 350, written "00000350".
            sb.append(formatCode((Math.round(Float.parseFloat(commodityEntity.getPrice()) * 100)) + "", 8));
            sb.append("1105");
            sb.append(departmentnum);//部门
            // Barcodes longer than five digits keep their last five: "1234567" becomes "34567".
            sb.append(formatCode(commodityEntity.getBarcode(), 5));
            sb.append("000000001810000");
            sb.append(formatCode(commodityEntity.getIndate(), 4));
            sb.append("0000");
            sb.append(formatCode(commodityEntity.getTare(), 4));
            sb.append("000000000000000000000000");
            plu = sb.toString();
        } catch (Exception e) {

        }
        return plu;
    }

    /**
     * Returns the commodity name unchanged when the barcode is all digits, otherwise "".
     */
    public static String commodityToPLU_sigang_name(PluMessageEntity commodityEntity) {
        String plu = "";
        try {
            StringBuffer sb = new StringBuffer();
            Pattern pattern = Pattern.compile("^[0-9]\\d*$");
            Matcher matcher = pattern.matcher(commodityEntity.getBarcode());

            boolean rs = matcher.find();
            if (rs)
                sb.append(commodityEntity.getCommodityName());
            else
                return "";
            plu = sb.toString();
        } catch (Exception e) {

        }
        return plu;
    }

    /**
     * Packs barcode and price as ASCII, each followed by the separator hexTab[0], then two closing
     * bytes. Example: barcode "123" and price "450" give 3 + 1 + 3 + 1 + 2 = 10 bytes. If an
     * encoding lookup fails, that field is left empty rather than aborting.
     */
    public static byte[] convertStringToBytesForNaikesi(String barcode, String price) {
        byte hexTab[] = new byte[]{0x09};
        byte[] bytes1 = new byte[0];
        try {
            bytes1 = barcode.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bytes2 = new byte[0];
        try {
            bytes2 = price.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The extra 4 bytes are the two separators and the two closing bytes.
        byte[] bytes = new byte[bytes1.length + bytes2.length + 4];
        for (int i = 0; i < bytes1.length; i++) {
            bytes[i] = bytes1[i];
        }
        bytes[bytes1.length] = hexTab[0];

        for (int i = 0; i < bytes2.length; i++) {
            bytes[bytes1.length + 1 + i] = bytes2[i];
        }
        bytes[bytes1.length + bytes2.length + 1] = hexTab[0];
        bytes[bytes1.length + bytes2.length + 2] = 0x0d;
        bytes[bytes1.length + bytes2.length + 3] = 0x0a;
        return bytes;
    }

    /**
     * Builds one PLU line for the Naikesi format, or returns null when the PLU is outside 1 to
     * 4000, the barcode is not all digits, or the PLU does not parse. Fields go out in this order:
     * "PLU", plu, barcode, an empty field, mapped type, price, "0,0", "0,0", a fixed block, the
     * GB2312 name, a fixed block, indate, and a fixed trailer.
     */
    public static byte[] convertStringToBytesForNaikesi_plu(String plu, String barcode, String type, String price, String name, String indate) {
        byte hexTab[] = new byte[]{0x09};
        try {
            if (Integer.parseInt(plu) > 4000 || Integer.parseInt(plu) < 1)
                return null;
            Pattern pattern = Pattern.compile("^[0-9]\\d*$");
            Matcher matcher = pattern.matcher(barcode);
            boolean rs = matcher.find();
            if (!rs)
                return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Type "" or "0" is sent as "3" and "1" as "2"; any other value is sent unchanged.
        switch (type) {
            case ""://称重
            case "0":
                type = "3";
                break;
            case "1"://标准
                type = "2";
                break;
        }
        byte[] bytes0 = new byte[0];
        try {
            bytes0 = "PLU".getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bytes1 = new byte[0];
        try {
            bytes1 = plu.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bytes2 = new byte[0];
        try {
            bytes2 = type.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bytes3 = new byte[0];
        try {
            bytes3 = barcode.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Price "12.5" gives 1250 and the field "1250,2". This parse is outside the try above, so
        // a bad price throws to the caller instead of returning null.
        String test = (Math.round(Float.parseFloat(price) * 100)) + "";
        test = test + ",2";
        byte[] bytes4 = new byte[0];
        try {
            bytes4 = test.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bytes5 = new byte[0];
        try {
            bytes5 = "0,0".getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bytes6 = new byte[0];
        try {
            bytes6 = "0,0".getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bytes7 = new byte[]{0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x31, 0x09};
        byte[] bytes8 = new byte[0];
        try {
            // If the JVM lacks the gb2312 charset, the name field is left empty and the record is
            // still built.
            bytes8 = name.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] chk1 = new byte[]{0x09, 0x09, 0x09, 0x09, 0x09, 0x09, 0x09, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09};
        byte[] indate_byte = new byte[0];
        try {
            indate_byte = indate.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] chk = new byte[]{0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x09, 0x30, 0x2c, 0x30, 0x09, 0x30, 0x09, 0x0d, 0x0a};
        // The 8 counts the separators written between fields: after "PLU", after plu, two after
        // barcode, and one each after type, price and the two "0,0" fields. bytes7, chk1 and chk
        // already contain their own separators.
        byte[] bytes = new byte[bytes0.length + bytes1.length + bytes2.length + bytes3.length + bytes4.length + bytes5.length + bytes6.length + bytes7.length + bytes8.length + 8 + chk1.length + indate_byte.length + chk.length];
        for (int i = 0; i < bytes0.length; i++) {
            bytes[i] = bytes0[i];
        }
        bytes[bytes0.length] = hexTab[0];
        for (int i = 0; i < bytes1.length; i++) {
            bytes[bytes0.length + 1 + i] = bytes1[i];
        }
        bytes[bytes1.length + bytes0.length + 1] = hexTab[0];

        for (int i = 0; i < bytes3.length; i++) {
            bytes[bytes0.length + bytes1.length + 2 + i] = bytes3[i];
        }
        // Two separators in a row leave an empty field between the barcode and the type.
        bytes[bytes0.length + bytes1.length + bytes3.length + 2] = hexTab[0];
        bytes[bytes0.length + bytes1.length + bytes3.length + 3] = hexTab[0];

        for (int i = 0; i < bytes2.length; i++) {
            bytes[bytes0.length + bytes1.length + bytes3.length + 4 + i] = bytes2[i];
        }
        bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + 4] = hexTab[0];

        for (int i = 0; i < bytes4.length; i++) {
            bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + 5 + i] = bytes4[i];
        }
        bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + bytes4.length + 5] = hexTab[0];

        for (int i = 0; i < bytes5.length; i++) {
            bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + bytes4.length + 6 + i] = bytes5[i];
        }
        bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + bytes4.length + bytes5.length + 6] = hexTab[0];

        for (int i = 0; i < bytes6.length; i++) {
            bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + bytes4.length + bytes5.length + 7 + i] = bytes6[i];
        }
        bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + bytes4.length + bytes5.length + bytes6.length + 7] = hexTab[0];

        for (int i = 0; i < bytes7.length; i++) {
            bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + bytes4.length + bytes5.length + bytes6.length + 8 + i] = bytes7[i];
        }

        for (int i = 0; i < bytes8.length; i++) {
            bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + bytes4.length + bytes5.length + bytes6.length + bytes7.length + 8 + i] = bytes8[i];
        }

        for (int i = 0; i < chk1.length; i++) {
            bytes[bytes0.length + bytes1.length + bytes3.length + bytes2.length + bytes4.length + bytes5.length + bytes6.length + bytes7.length + bytes8.length + 8 + i] = chk1[i];
        }
        // From here on the running index replaces the long offset sums, so the last two fields are
        // written straight after chk1.
        int index = bytes0.length + bytes1.length + bytes3.length + bytes2.length + bytes4.length + bytes5.length + bytes6.length + bytes7.length + bytes8.length + 8 + chk1.length;
        for (int i = 0; i < indate_byte.length; i++) {
            bytes[index + i] = indate_byte[i];
        }
        index += indate_byte.length;
        for (int i = 0; i < chk.length; i++) {
            bytes[index + i] = chk[i];
        }
        return bytes;
    }
}
