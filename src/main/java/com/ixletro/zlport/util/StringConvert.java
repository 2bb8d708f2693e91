/*
 * Turns strings into byte frames for scales and converts among hex text, binary text, Base64 and
 * byte arrays. The methods are stateless static helpers. The two frame builders parse their hex
 * pieces through hexStringToBytes2, and the SiGang builder logs the finished frame as uppercase
 * hex via bytes2HexString. Hex parsing here reads digits in pairs and drops an odd trailing digit.
 */
package com.ixletro.zlport.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Description:字符串解析，获得最终要发送的信息以及字符串转换
 */

public class StringConvert {
    private static final String TAG = "sigang";

    /**
     * Each char is formatted as at least two hex digits and the first byte of that is kept, so a
     * char up to 0xFF keeps its value and a wider char keeps its high byte. Three slots are added,
     * but only CR (0x0d) and LF (0x0a) are written, so the last slot stays zero: "A" gives {0x41,
     * 0x0d, 0x0a, 0x00}.
     */
    public static byte[] convertStringToBytesForTMC(String str) {
        char[] chars = str.toCharArray();
        byte[] datas = new byte[str.length()];
        for (int i = 0; i < chars.length; i++) {
            String hexStr = String.format("%02x", (int) chars[i]);
            datas[i] = hexStringToBytes2(hexStr)[0];
        }
        byte[] datasNew = new byte[datas.length + 3];
        for (int i = 0; i < datas.length; i++) {
            datasNew[i] = datas[i];
        }
        datasNew[datas.length] = (byte) 0x0d;
        datasNew[datas.length + 1] = (byte) 0x0a;
        return datasNew;
    }

    /**
     * plu and code must be non-empty hex text, since a null from hexStringToBytes2 fails at
     * .length. The frame is F1 25, the plu bytes, a two-byte big-endian length (plu, code and text
     * bytes plus 6), the code bytes, 0x06, one text-length byte, the GB2312 text, 0x0C and a
     * trailing zero byte. Example: plu "0001", code "01", str "AB" gives F1 25 00 01 00 0B 01 06
     * 02 41 42 0C 00.
     */
    public static byte[] convertStringToBytesForSiGang(String plu, String code, String str) {
        byte[] plus = hexStringToBytes2(plu);
        byte[] codes = hexStringToBytes2(code);
        byte[] temps = new byte[0];
        try {
            // If GB2312 is unavailable, the text part stays empty and the frame is still built.
            temps = str.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] datas = new byte[plus.length + codes.length + temps.length];

        byte[] lengths = hexStringToBytes2(String.format("%04x", (datas.length + 6)));
        byte[] sends = new byte[datas.length + lengths.length + 6];
        sends[0] = (byte) 0xf1;
        sends[1] = (byte) 0x25;
        for (int i = 0; i < plus.length; i++) {
            sends[i + 2] = plus[i];
        }
        for (int i = 0; i < lengths.length; i++) {
            sends[i + plus.length + 2] = lengths[i];
        }
        for (int i = 0; i < codes.length; i++) {                //设置状态
            sends[i + plus.length + lengths.length + 2] = codes[i];
        }
        sends[plus.length + lengths.length + codes.length + 2] = (byte) 0x06;
        byte[] lens = hexStringToBytes2(String.format("%02x", temps.length));
        sends[plus.length + lengths.length + codes.length + 3] = lens[0];
        for (int i = 0; i < temps.length; i++) {
            sends[i + plus.length + lengths.length + codes.length + 4] = temps[i];
        }
        sends[plus.length + lengths.length + codes.length + temps.length + 4] = 0x0c;
        Log.i(TAG, "send:" + bytes2HexString(sends));
        return sends;
    }

    /**
     * Reads each pair of characters as one hex byte, so an odd last character is ignored and a
     * non-hex pair throws NumberFormatException. For example, "0aff" gives {0x0A, (byte)0xFF}.
     */
    public static byte[] String2Byte(String content) {
        byte[] byteArr = new byte[content.length() / 2];
        for (int i = 0; i < byteArr.length; i++) {
            int from = i * 2;
            int to = from + 2;
            byteArr[i] = (byte) Integer.parseInt(content.substring(from, to), 16);
        }
        return byteArr;
    }

    /**
     * 将byte数组转换为十六进制string
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input yields null rather than empty text. Output is lowercase: {0x0A, -1}
        // gives "0aff".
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
     * 将hex string转换成byte[]数值
     *
     * @param hexString 十六进制字符串
     * @return byte[]数组
     */
    public static byte[] hexStringToBytes2(String hexString) {
        // Null or empty input returns null. Otherwise the text is uppercased first, so case does
        // not matter: "0a1B" gives {0x0A, 0x1B}.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return bytes;
    }

    /**
     * Returns the index of the character in 0-F, which is its value for a hex digit.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 十六进制转字符串
     */
    public static String hexBytesToString(byte[] hexBytes) {
        String s = "";
        try {
            // Maps each byte to one char as ASCII. The text "no data" is returned only if that
            // charset is unsupported.
            s = new String(hexBytes, "ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s = "no data";
        }
        return s;
    }

    /**
     * 根据字符创建二进制编码
     */
    public static String getWordCode(String word) {
        // Builds digit codes from the GBK bytes of word. A byte of 160 or more adds its value
        // minus 160 as two digits (zero adds "0"), so the pair 0xB0 0xA1 gives "1601". A byte from
        // 32 to 159 adds "03" plus its value minus 32, so 'A' (65) gives "0333". Bytes below 32
        // are skipped. Any exception ends the work and returns the text built so far.
        String result = "";
        try {
            byte[] src = word.getBytes("GBK");
            for (int i = 0; i < src.length; i++) {
                int bv = Integer.parseInt(bytes2HexString(src[i]), 16);
                int subValue = bv - 160;
                if (subValue < 0) {
                    subValue = bv - 32;
                    if (subValue < 0) {
                        continue;
                    }
                    if (subValue < 10) {
                        result += ("030" + subValue);
                    } else if (subValue < 100) {
                        result += ("03" + subValue);
                    }
                } else {
                    if (subValue > 0 && subValue < 10) {
                        result += ("0" + subValue);
                    } else {
                        result += subValue;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * byte转16进制String
     */
    public static String bytes2HexString(byte b) {
        return bytes2HexString(new byte[]{b});
    }

    /**
     * byte[]转16进制String，b和b[i]之间不需要逗号隔开
     */
    public static String bytes2HexString(byte[] b) {
        // Writes two uppercase digits per byte with no separators, so {0x0A, -1} gives "0AFF".
        // Empty input gives "" and null throws.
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

    public static String getBase64Result(String s) {
        // Encodes with the platform default charset. Base64.DEFAULT wraps long output and ends it
        // with a newline.
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    public static String formatString(String str, Integer length) {
        // A run of length zeros is cut to the count still needed, so ("42", 5) gives "00042". A
        // str longer than length makes substring throw.
        String rs = "%0" + length + "d";
        String tmp = String.format(rs, 0);
        tmp = tmp.substring(0, length - (str.length()));
        return tmp + str;

    }

    public static byte[] conver2HexToByte(String hex2Str) {
        // Each comma-separated part is read as base-2 text and only its low eight bits are kept,
        // so "1010,11111111" gives {0x0A, (byte)0xFF}.
        String[] temp = hex2Str.split(",");
        byte[] b = new byte[temp.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = Long.valueOf(temp[i], 2).byteValue();
        }
        return b;
    }

    public static void main(String[] args) {
        getWordCode("\u7117");
        bytes2HexString("\u54b8".getBytes());
        bytes2HexString("Pear".getBytes());
        bytes2HexString("ESC Q A 123456.78 CR".getBytes());
    }


}
