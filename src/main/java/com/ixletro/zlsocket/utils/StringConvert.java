/*
 * Static helpers that turn text and hex strings into byte arrays for scale protocols and back
 * again. The two convertStringToBytes methods build whole outgoing frames: a CR LF terminated one,
 * and a SiGang frame with markers, length and a GB2312 name. Both rely on hexStringToBytes2 to
 * turn hex digits into bytes. The rest convert between bytes and upper or lower case hex, binary
 * text, Base64, zero-padded ids and GBK area-position codes.
 */
package com.ixletro.zlsocket.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class StringConvert {

    private static final String TAG = "sigang";

    /**
     * 将字符串转换成Bytes 不同标签
     */
    public static byte[] convertStringToBytesForTMC(String data) {
        // Expects characters up to 0xFF, where each gives two hex digits and so one byte.
        char[] asciiBytes = data.toCharArray();
        byte[] returnBytes = new byte[asciiBytes.length];

        for (int i = 0; i < asciiBytes.length; i++) {
            // Each char is printed as two hex digits and parsed back, so the byte is the char's
            // low value; 'A' becomes 0x41.
            returnBytes[i] = StringConvert.hexStringToBytes2(String.format("%02x", (int) asciiBytes[i]))[0];
        }

        // The frame is three bytes longer than the text: CR and LF follow the data and the last
        // byte stays 0, so "AB" gives 41 42 0D 0A 00.
        byte[] outputData = new byte[asciiBytes.length + 3];
        for (int i = 0; i < outputData.length - 3; i++) {
            outputData[i] = returnBytes[i];
        }
        outputData[outputData.length - 3] = 0x0D;
        outputData[outputData.length - 2] = 0x0A;

        return outputData;
    }

    /**
     * 将字符串转换成Bytes 思纲
     */
    public static byte[] convertStringToBytesForSiGang(String plu, String status, String name) {
        // plu and status must be non-empty hex strings of even length; each pair of digits becomes
        // one byte.
        byte[] pluByte = hexStringToBytes2(plu);
        byte[] statusByte = hexStringToBytes2(status);

        byte[] nameByte = new byte[0];
        try {
            nameByte = name.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: a 4-byte plu, 1-byte status and 2-byte name give 13, written as 00 0D; the
        // array is then 15 bytes, with 0x0C at index 13 and the last byte left 0.
        int dataLength = pluByte.length + statusByte.length + nameByte.length + 4 + 2; //计算数据段长度，长度为另外6省略

        byte[] dataLengthByte = hexStringToBytes2(String.format("%04x", dataLength));
        byte[] data = new byte[dataLength + dataLengthByte.length];

        data[0] = (byte) 0xF1;  //标识符
        data[1] = 0x25;         //标识符

        for (int i = 0; i < pluByte.length; i++) {
            data[i + 2] = pluByte[i];
        }

        for (int i = 0; i < dataLengthByte.length; i++) {
            data[i + pluByte.length + 2] = dataLengthByte[i];
        }

        for (int i = 0; i < statusByte.length; i++) {
            data[i + pluByte.length + dataLengthByte.length + 2] = statusByte[i];
        }

        data[pluByte.length + dataLengthByte.length + statusByte.length + 2] = 0x06;

        // The name's byte count is written in one byte, so it holds only for names up to 255
        // bytes.
        byte[] nameLengthBytes = hexStringToBytes2(String.format("%02x", nameByte.length));
        data[pluByte.length + dataLengthByte.length + statusByte.length + 3] = nameLengthBytes[0];

        for (int i = 0; i < nameByte.length; i++) {
            data[i + pluByte.length + dataLengthByte.length + statusByte.length + 4] = nameByte[i];
        }

        data[pluByte.length + dataLengthByte.length + statusByte.length + nameByte.length + 4] = 0x0C;

        Log.i(TAG, "send:" + bytes2HexString(data));

        return data;
    }


    /**
     * 字节转字符
     * hex转byte
     *
     * @param hexString
     * @return
     */
    public static byte[] String2Byte(String hexString) {
        // Reads two hex digits per byte in either case, so "0aFF" gives 0A FF; an odd last digit
        // is ignored.
        byte[] bytes = new byte[hexString.length() / 2];
        String subStr;
        for (int i = 0; i < bytes.length; i++) {
            subStr = hexString.substring(i * 2, i * 2 + 2);
            bytes[i] = ((byte) Integer.parseInt(subStr, 16));
        }
        return bytes;
    }

    /**
     * byte[] 转 string
     * byte转hex
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Output is lower case with no separators; null or empty input returns null rather than an
        // empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] hexStringToBytes2(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // A trailing odd digit is dropped: "1a2" yields the single byte 0x1A.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String hexBytesToString(byte[] src) {
        try {
            return new String(src, "ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "no data";
        }
    }

    /**
     * 获取字符的hex值
     *
     * @param word
     * @return
     */
    public static String getWordCode(String word) {
        int code = 0;
        String hex;
        byte[] bytes;
        String str = "";
        try {
            // Each GBK byte at or above 0xA0 loses 160, giving the two-digit area and position
            // code, so 啊 (B0 A1) becomes "1601". A byte from 32 to 131 instead becomes its value
            // minus 32 with a "03" prefix, so 'A' (65) becomes "0333". Bytes below 32 or from 132
            // to 159 append nothing. Any exception ends the loop and returns what was built so
            // far.
            bytes = word.getBytes("gbk");
            for (int i = 0; i < bytes.length; i++) {
                hex = bytes2HexString(bytes[i]);
                code = Integer.parseInt(hex, 16);//十六进制转化为十进制
                code -= 160;
                if (code < 0) {
                    code = code + 128;
                    if (code >= 0) {
                        if (code < 10) {
                            str = str + "030" + code;
                        } else if (code < 100) {
                            str = str + "03" + code;
                        }
                    }
                } else if (code > 0 && code < 10) {
                    str = str + "0" + code;
                } else {
                    str = str + code;
                }

            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param b 字节数组
     * @return 16进制字符串
     */
    public static String bytes2HexString(byte b) {
        byte[] aa = new byte[]{b};
        return bytes2HexString(aa);
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param b 字节数组
     * @return 16进制字符串
     */
    public static String bytes2HexString(byte[] b) {
        // Upper case, two digits per byte and no separators, so {0x0A, 0xFF} gives "0AFF".
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * 返回base64编码后的string
     *
     * @param str
     * @return
     */
    public static String getBase64Result(String str) {
        // Uses the platform default charset, and Base64.DEFAULT wraps lines and ends with a
        // newline, so callers may need to trim.
        String base64 = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        return base64;
    }

    /**
     * 返回左侧补0至指定长度的字符串
     *
     * @param id
     * @return
     */
    public static String formatString(String id, Integer feedStringLen) {
        String zeroInfo = "%0" + feedStringLen + "d";
        String zeroStr = String.format(zeroInfo, 0);
        // Pads with zeros from the left: ("42", 5) gives "00042"; id must not be longer than
        // feedStringLen or substring throws.
        zeroStr = zeroStr.substring(0, feedStringLen - id.length());
        id = zeroStr + id;
        return id;
    }


    public static byte[] conver2HexToByte(String hex2Str) {
        String[] temps = hex2Str.split(",");
        byte[] b = new byte[temps.length];
        for (int i = 0; i < b.length; i++) {
            // Each comma-separated part is read as base 2 and cut to its low 8 bits, so
            // "00001111,11110000" gives 0x0F 0xF0.
            b[i] = Long.valueOf(temps[i], 2).byteValue();
        }
        return b;
    }

    public static void main(String[] args) {
        getWordCode("熗");
        bytes2HexString("咸".getBytes());
        bytes2HexString("Pear".getBytes());
        bytes2HexString("ESC Q A 123456.78 CR".getBytes());
    }

}
