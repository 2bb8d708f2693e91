/*
 * Turns PLU entities into hex-text commands for a barcode scale. Commodity2PLUCommand first drops
 * entities whose barcode is not all digits. recursiveGetPlucommand then packs up to four entities
 * per command, each with a 16-byte header and 64-byte item records, and removes them from the list
 * until it is empty, so the caller's list ends up emptied. format, integer2HexString, littleEndian
 * and xorChecksum shape each field as fixed-width hex.
 */
package com.ixletro.zlsocket.compose.barcodescales;

import android.text.TextUtils;

import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.utils.StringConvert;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ACS_TM_Util {

    /**
     * 将商品信息转换成命令
     *
     * @param entityList 商品集合
     * @param updateSeq  命令序列号
     * @return List<String> plu命令集合
     */
    public static List<String> Commodity2PLUCommand(List<PluMessageEntity> entityList, int updateSeq) {
        ArrayList<String> pluCommands = new ArrayList<>();

        if (entityList != null) {
            for (int i = 0; i < entityList.size(); i++) {
                PluMessageEntity pluMessageEntity = entityList.get(i);
                // Keeps only barcodes made of digits, so an empty barcode is removed and a null
                // one throws. After a removal the index steps back, so the entry shifted into slot
                // i is still checked.
                Pattern pattern = Pattern.compile("^[0-9]\\d*$");
                Matcher matcher = pattern.matcher(pluMessageEntity.getBarcode());
                // 找到不匹配规则就干掉！
                if (!matcher.find()) {
                    entityList.remove(i);
                    i--;
                }
            }
            recursiveGetPlucommand(entityList, updateSeq, pluCommands);
        }
        return pluCommands;
    }

    /**
     * 递归实现
     *
     * @param entityList  PluMessageEntity集合
     * @param updateSeq   命令序列号
     * @param pluCommands plu命令的集合
     */
    private static void recursiveGetPlucommand(List<PluMessageEntity> entityList, int updateSeq, ArrayList<String> pluCommands) {
        // Takes a view of the first four entries, or the whole list when there are four or fewer.
        // Clearing that view at the end removes those entries from entityList, which is what ends
        // the recursion. Ten entities give three commands of 4, 4 and 2 items, with IDs updateSeq,
        // updateSeq+1 and updateSeq+2.
        List<PluMessageEntity> sendPLU = entityList;
        if (entityList.size() > 4) {
            sendPLU = entityList.subList(0, 4);
        }
        if (sendPLU.size() > 0) {
            // The header is a fixed prefix, the ID, the mode, and the item count times 64 as a
            // little-endian 16-bit size: one item gives 64 = "40", padded to "0040" and sent as
            // "4000". The ID is padded on the right, so updateSeq 1 becomes "01000000".
            StringBuffer sb = new StringBuffer("03ff43ff");
            // ID
            sb.append(ACS_TM_Util.format(false, ACS_TM_Util.integer2HexString(updateSeq), 8));
            // MODE
            sb.append("00000001");
            // DATA_SIZE
            sb.append(ACS_TM_Util.littleEndian(ACS_TM_Util.format(true, ACS_TM_Util.integer2HexString(sendPLU.size() * 64), 4)));
            // XOR of the 12 header bytes so far, padded on the right to two bytes, which brings
            // the header to 16 bytes. An empty checksum becomes "0000".
            sb.append(ACS_TM_Util.format(false, ACS_TM_Util.xorChecksum(sb.toString()), 4));
            StringBuffer sbdata = new StringBuffer();
            // Each record is 64 bytes when type fits in one byte: name 24, barcode 6, flag 2,
            // price 4, sale 8, PLU 3, label 1, date 2, tare 2, type 1, reserved 11. Overlong
            // fields keep their rightmost digits, so a name over 24 GBK bytes loses its start.
            // Price is in hundredths and little-endian: "12.5" gives 1250 = 04E2, sent as
            // E2040000.
            for (PluMessageEntity pluMessage : sendPLU) {
                //DATA_ITEM_NAME
                try {
                    sbdata.append(ACS_TM_Util.format(false, StringConvert.bytes2HexString(pluMessage.getCommodityName().getBytes("GBK")), 48));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    sbdata.append(ACS_TM_Util.format(false, "", 48));
                }
                //DATA_BARCODE
                sbdata.append(ACS_TM_Util.format(true, pluMessage.getBarcode(), 12));
                //DATA_BARCODE_FLAG
                sbdata.append("0000");
                //DATA_PRICE
                sbdata.append(ACS_TM_Util.littleEndian(ACS_TM_Util.format(true, ACS_TM_Util.integer2HexString(Math.round(Float.parseFloat(pluMessage.getPrice()) * 100)), 8)));
                //DATA_SALE
                sbdata.append("0000000000000000");
                //DATA_PLU
                sbdata.append(ACS_TM_Util.format(true, pluMessage.getPlu(), 6));
                //DATA_LABEL_OTHER
                sbdata.append("00");
                //DATA_DATE_HOUR
                if (!TextUtils.isEmpty(pluMessage.getIndate())) {
                    sbdata.append(ACS_TM_Util.format(false, ACS_TM_Util.integer2HexString(Integer.parseInt(pluMessage.getIndate())), 4));
                } else {
                    sbdata.append(ACS_TM_Util.format(false, ACS_TM_Util.integer2HexString(0), 4));
                }
                //DATA_TARE
                if (!TextUtils.isEmpty(pluMessage.getTare())) {
                    sbdata.append(ACS_TM_Util.format(false, ACS_TM_Util.integer2HexString(Integer.parseInt(pluMessage.getTare())), 4));
                } else {
                    sbdata.append(ACS_TM_Util.format(false, ACS_TM_Util.integer2HexString(0), 4));
                }
                //DATA_0X1A
                sbdata.append(ACS_TM_Util.integer2HexString(Integer.parseInt(pluMessage.getType())));
                //DATA_RESERVED
                sbdata.append("0000000000000000000000");
            }
            // DATA
            sb.append(sbdata);
            // The trailer is the XOR of all record bytes followed by a zero byte.
            sb.append(ACS_TM_Util.xorChecksum(sbdata.toString()) + "00");
            pluCommands.add(sb.toString());
            updateSeq++;
            sb.setLength(0);
            sbdata.setLength(0);
            sendPLU.clear();
        }
        if (entityList.size() > 0) {
            recursiveGetPlucommand(entityList, updateSeq, pluCommands);
        }
    }

    /**
     * 将整型转换成十六进制
     *
     * @param num 整型
     * @return 换算后的十六进制字符串
     */
    public static String integer2HexString(int num) {
        // Pads to an even digit count so the result forms whole bytes, in uppercase: 5 gives "05"
        // and 300 gives "012C".
        String hexStr = Integer.toHexString(num);
        if (hexStr.length() % 2 == 1) {
            hexStr = "0" + hexStr;
        }
        return hexStr.toUpperCase();
    }

    /**
     * 数据校验
     *
     * @param data 待校验的数据
     * @return 二进制异或运算校验值
     */
    public static String xorChecksum(String data) {
        // XORs every byte of the hex text, and returns empty text when there are two bytes or
        // fewer. For example, 03 FF 43 gives 03^FF = FC and FC^43 = BF, so the result is "BF".
        byte[] datas = StringConvert.hexStringToBytes2(data);
        String checksum = "";
        if (datas.length > 2) {
            int sum = datas[0] & 0xFF;
            for (int i = 1; i < datas.length; i++) {
                sum = sum ^ (datas[i] & 0xFF);
            }
            checksum = ACS_TM_Util.integer2HexString(sum);
        }
        return checksum;
    }

    /**
     * 对原字符串进行处理
     *
     * @param alignRight 是否是右对齐,true：右对齐（左侧补0），false：左对齐（右侧补0）
     * @param data       无符合化的字符串
     * @param length     处理后的字符串长度
     * @return 处理后的字符串
     */
    public static String format(boolean alignRight, String data, int length) {
        String format;
        if (alignRight) {
            // Pads with spaces and then turns every space into "0", so spaces inside data become
            // zeros too.
            format = String.format("%" + length + "s", data).replace(" ", "0");
        } else {
            format = String.format("%-" + length + "s", data).replace(" ", "0");
        }
        // Overlong input keeps only its last length characters, so format(true, "12345", 4) gives
        // "2345". Left alignment pads on the right: format(false, "1A", 4) gives "1A00".
        if (format.length() > length) {
            format = format.substring(format.length() - length);
        }
        return format;
    }


    /**
     * 高位切换成小端口
     *
     * @param hexStr 原字符串
     * @return 切换后的字符串
     */
    public static String littleEndian(String hexStr) {
        // Reverses the byte order of the hex text, so "0100" becomes "0001".
        byte[] plus = StringConvert.hexStringToBytes2(hexStr);
        byte[] temp = new byte[plus.length];
        for (int i = 0; i < plus.length; i++) {
            temp[plus.length - 1 - i] = plus[i];
        }
        return StringConvert.bytes2HexString(temp);
    }
}
