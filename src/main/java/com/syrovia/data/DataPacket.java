/*
 * Builds, serializes and parses the framed packets exchanged with the printer, and reads typed
 * values back out of a payload. A packet of type 0 is raw, so its payload goes out unchanged. Any
 * other type is framed as marker, type, a one- or two-byte length, the payload and a one-byte
 * checksum. toBytes writes this frame and parse reads it back. The markers and skipCrc are static,
 * so changing them affects every packet built or parsed afterwards. PacketReader walks one
 * packet's payload with its own cursor.
 */
package com.syrovia.data;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtil;

import java.io.InvalidObjectException;
import java.util.Arrays;

/**
 * 打印机通讯数据包结构定义及其相关处理。
 * <br>
 * DataPacket为一次读写发送的数据。
 */
public final class DataPacket
{
    /**
     * Restores both markers to 0x1F. toBytes writes startMarker and parse checks headerMarker, so
     * this changes sending and receiving for all packets at once.
     */
    public static void resetMarkers()
    {
        startMarker = 0x1F;
        headerMarker = 0x1F;
    }

    /**
     * Sets start to 0xAA and header to 0xAA + 0x11 = 0xBB, so sent and received frames then begin
     * with different bytes.
     */
    public static void useAltMarkers()
    {
        startMarker = (byte) 0xAA;
        headerMarker = (byte) (startMarker + 0x11);
    }

    /**
     * Only startMarker is compared, so this is true whenever it is 0x1F, whatever headerMarker
     * holds.
     */
    public static boolean hasDefaultMarkers()
    {
        return startMarker == 0x1F;
    }

    /**
     * 发送数据包开始的第一个标记字符。
     */
    public static byte startMarker = 0x1F;

    /**
     * 接收数据包开始的第一个标记字符。
     */
    public static byte headerMarker = 0x1F;

    /**
     * 是否跳过CRC检测。
     * <br>
     */
    public static boolean skipCrc = false;

    /**
     * 数据包类型。
     * <br>
     * <p>
     * 用在生成数据包时，给定的数据包类型。
     * </p>
     */
    public final byte type;

    /**
     * 数据包携带的消息数据。
     * <br>
     * <p>
     * 不得为null。如果为空数组，表示没有消息体数据。
     * <br>
     * </p>
     */
    public final byte[] payload;

    /**
     * 原始数据通讯数据包。
     */
    public static DataPacket fromBytes(byte... payload)
    {
        // Type 0 marks a raw packet, which getPacketLength and toBytes pass through with no frame
        // around it.
        return new DataPacket((byte)0, payload);
    }

    /**
     * 原始数据通讯数据包。
     */
    public static DataPacket fromBytesPrefix(byte[] payload, int count)
    {
        // When the whole array is wanted it becomes the payload directly; otherwise the first
        // count bytes are copied into a new array.
        if (count == payload.length) return fromBytes(payload);
        byte[] buffer = new byte[count];
        ByteUtils.copyRange(buffer, 0, payload, 0, count);
        return new DataPacket((byte)0, buffer);
    }

    /**
     * 从数据包缓存创建通讯数据包。
     *
     * @param packetMem 数据包的完整缓存
     * @return 数据包对象或null
     */
    public static DataPacket parse(byte[] packetMem, int offset, int packetSize) throws InvalidObjectException
    {
        // A wrong first byte is a hard error, while a frame that is only incomplete yields null so
        // the caller can wait for more bytes.
        if (packetMem[0] != headerMarker)
        {
            throw new InvalidObjectException("Package should start with 0x" + IntValue.toHexString(headerMarker));
        }

        // 先判断包是否至少为4个字节，从packetMem[2]读取包的内容大小然后读取值
        if (packetSize < 4) return null;
        // A length byte below 0xC0 is the payload size itself. Example: a 10-byte payload needs 3
        // + 10 + 1 = 14 bytes in all.
        final int payloadSize0 = packetMem[2] & 0xFF;
        if (payloadSize0 < 192)
        {
            final int payloadSize = payloadSize0;

            // 包应该至少为完整大小
            final int remaining = 3 + payloadSize + 1;
            if (packetSize < remaining) return null;

            int crcPos = 3 + payloadSize;
            // The checksum is the inverted byte sum, so adding it back to type, length and payload
            // gives a low byte of 0xFF, and checksum over that range then returns 0. Example:
            // 0x41, 0x01, 0x02 sum to 0x44, the stored byte is 0xBB, and 0x44 + 0xBB = 0xFF. A
            // stored byte of -0x78 (0x88), which toBytes writes when skipCrc is set, bypasses the
            // check.
            if ((packetMem[crcPos] != -0x78) && checksum(packetMem, 1, crcPos + 1) != 0)
            {
                // CRC验证失败
                throw new InvalidObjectException("Package CRC error!");
            }

            // An empty payload uses the one-argument constructor, which shares the static empty
            // array.
            if (payloadSize <= 0)
            {
                return new DataPacket(packetMem[1]);
            } else
            {
                return new DataPacket(packetMem[1], Arrays.copyOfRange(packetMem, 3, crcPos));
            }
        } else
        {
            // With two length bytes the header is 4 bytes plus the checksum, so fewer than 5 bytes
            // cannot be judged yet.
            if (packetSize < 5) return null;

            // Clears the two flag bits of byte 2 and joins it with byte 3, reversing the two-byte
            // length toBytes writes; 256 arrives as C1 00.
            byte[] payloadSize_bytes = new byte[] { (byte) (packetMem[2] & ~0xC0), packetMem[3] };
            int payloadSize = (int) IntValue.makeWord(payloadSize_bytes[1], payloadSize_bytes[0]);
            final int remaining = 4 + payloadSize + 1;
            if (packetSize < remaining) return null;

            int crcPos = 4 + payloadSize;
            if ((packetMem[crcPos] != -0x78) && checksum(packetMem, 1, crcPos + 1) != 0)
            {
                // CRC验证失败
                throw new InvalidObjectException("Package CRC error!");
            }

            if (payloadSize <= 0)
            {
                return new DataPacket(packetMem[1]);
            } else
            {
                // The payload starts after the second length byte, at index 4, and ends just
                // before the checksum.
                return new DataPacket(packetMem[1], Arrays.copyOfRange(packetMem, 4, crcPos));
            }
        }
    }

    public DataPacket(byte type)
    {
        this.type = type;
        this.payload = emptyBytes;
    }

    public DataPacket(byte type, byte[] payload)
    {
        this.type = type;
        this.payload = (payload == null ? emptyBytes : payload);
    }

    /**
     * Sizes the payload as offset1 plus offset2 - start2, copies the first offset1 bytes of data1
     * to the front, then copies bytes of data2 from start2.
     */
    public DataPacket(byte type, byte[] data1, int start1, int offset1, byte[] data2, int start2, int offset2)
    {
        this.type = type;

        this.payload = new byte[offset2 - start2 + offset1];
        ByteUtils.copyRange(this.payload, 0, data1, 0, offset1);
        ByteUtils.copyRange(this.payload, offset1, data2, start2, offset2);
    }

    public DataPacket(byte type, byte payload)
    {
        this.type = type;
        this.payload = new byte[1];
        this.payload[0] = payload;
    }

    public DataPacket(byte type, byte payload1, byte payload2)
    {
        this.type = type;
        this.payload = new byte[2];
        this.payload[0] = payload1;
        this.payload[1] = payload2;
    }

    public DataPacket(byte type, byte payload1, byte payload2, byte payload3)
    {
        this.type = type;
        this.payload = new byte[3];
        this.payload[0] = payload1;
        this.payload[1] = payload2;
        this.payload[2] = payload3;
    }

    /**
     * In compact form, values below 0xC0 take one byte and larger ones take two, with 0xC0 ORed
     * into the high byte. Example: 300 (0x012C) becomes C1 2C. Otherwise the value always takes
     * two bytes, high byte first.
     */
    public DataPacket(byte type, short data, boolean compact)
    {
        this.type = type;
        if (compact)
        {
            if (data >= 0xC0)
            {
                payload = new byte[2];
                payload[0] = (byte) (data >>> 8 | 0xC0);
                payload[1] = (byte) data;
            } else
            {
                payload = new byte[1];
                payload[0] = (byte) data;
            }
        } else
        {
            payload = new byte[2];
            payload[0] = (byte) (data >>> 8);
            payload[1] = (byte) data;
        }
    }

    /**
     * Numeric reads with no bytes left return 0 without moving the position, rather than throwing.
     */
    public final class PacketReader
    {
        private DataPacket packet;
        private int position = 0;

        public PacketReader() { packet = DataPacket.this; }

        public final int remaining()
        {
            return packet.getPayloadLength() - position;
        }

        public final byte readByte()
        {
            byte nValue = 0;

            if (position < packet.getPayloadLength())
            {
                nValue = packet.payload[position++];
            }

            return nValue;
        }

        public final short readShort()
        {
            short nValue = 0;

            // Joins two bytes with makeWord in the argument order parse uses for its two-byte
            // length. If only one byte is left, it is returned unsigned and consumed alone.
            if (position + 2 <= packet.getPayloadLength())
            {
                nValue = (short) IntValue.makeWord(packet.payload[position + 1], packet.payload[position]);
                position += 2;
            } else if (position < packet.getPayloadLength())
            {
                nValue = (short) (packet.payload[position++] & 0xFF);
            }

            return nValue;
        }

        /**
         * 这个数值是根据超过0xC0的大小决定在读的时候是只有1/2个字节
         */
        public final short readCompactShort()
        {
            // Reverses the compact constructor. A first byte below 0xC0 is the whole value;
            // otherwise its flag bits are cleared and it is joined with the next byte. If that
            // byte is missing, one byte is consumed and the unmasked first byte is returned.
            short nValue = 0;

            if (position < packet.getPayloadLength())
            {
                nValue = (short) (packet.payload[position] & 0xFF);
                if (nValue >= 0xC0)
                {
                    if (position + 2 <= packet.getPayloadLength())
                    {
                        nValue = (short) IntValue.makeWord(packet.payload[position + 1], (byte) (nValue & ~0xC0));
                        position += 2;
                    } else
                    {
                        ++position;
                    }
                } else
                {
                    ++position;
                }
            }

            return nValue;
        }

        public final int readInt()
        {
            int nValue = 0;

            if (position + 4 <= packet.getPayloadLength())
            {
                byte a = packet.payload[position + 3];
                byte b = packet.payload[position + 2];
                byte c = packet.payload[position + 1];
                byte d = packet.payload[position];
                // The byte at position is the most significant, so 00 00 01 2C reads as 300.
                nValue = (int) ((d & 0xFF) << 24 | (c & 0xFF) << 16 | (b & 0xFF) << 8 | a & 0xFF);
                position += 4;
            }

            return nValue;
        }

        public final String readString()
        {
            return readStringOr(null);
        }

        public final String readStringOr(String defValue)
        {
            // decodeString advances the IntValue cursor, which is copied back into position. Since
            // both the end case and a null result give "", this never returns null.
            if (remaining() <= 0) return "";
            IntValue Offset = new IntValue(position);
            String result = StringUtil.decodeString(packet.payload, Offset, packet.getPayloadLength(), defValue);
            position = Offset.value;
            return result == null ? "" : result;
        }

        public final byte[] readMacAddress(int addrLen)
        {
            // With fewer than six bytes left it returns null and leaves the position unchanged.
            if (6 > remaining()) return null;
            byte[] result = new byte[6];
            for (int i = 0; i < result.length; ++i)
                result[i] = packet.payload[position + i];
            position += 6;
            return result;
        }

        /**
         * Consumes everything from position to the end as values 0 to 255; at the end it returns
         * an empty array.
         */
        public final int[] readUnsignedBytes()
        {
            int nSize = remaining();
            if (nSize > remaining()) return null;
            int[] result = new int[nSize];
            for (int i = 0; i < result.length; ++i)
                result[i] = (packet.payload[position + i] & 0xFF);
            position += nSize;
            return result;
        }
    }

    public final PacketReader newReader()
    {
        return new PacketReader();
    }

    /**
     * A shared zero-length array that keeps payload non-null for packets without a body.
     */
    private static byte[] emptyBytes = new byte[0];

    /**
     * 取给定数据的校验和。
     * <br>
     * 校验和为该数据按字节累计相加的结果按位取反。
     *
     * @param data       给定的数据缓存
     * @param startIndex 开始取字节的位置
     * @param endIndex   结束字节的位置（不包含endIndex的字节）
     * @return 校验和
     */
    private static byte checksum(byte[] data, int startIndex, int endIndex)
    {
        // Only the low eight bits of the sum matter. Example: 0x41 + 0x01 + 0x02 = 0x44, and ~0x44
        // truncates to 0xBB.
        int nSum = 0;
        while (startIndex < endIndex)
            nSum += (data[startIndex++] & 0xFF);
        return (byte) (~nSum);
    }

    /**
     * 得到数据包的有效数据内容大小。
     */
    public final int getPayloadLength()
    {
        return payload.length;
    }

    /**
     * 得到数据包的数据大小。
     */
    public final int getPacketLength()
    {
        final int payloadSize = payload.length;
        // The 4 counts marker, type, one length byte and checksum. Payloads of 0xC0 bytes or more
        // need a second length byte, so 200 bytes give 205.
        if (type == 0) return payloadSize;

        if (payloadSize < 0xC0)
        {
            return 4 + payloadSize;
        } else
        {
            return 5 + payloadSize;
        }
    }

    /**
     * 将通讯数据包转换为对应的数据。
     * <br>
     *
     * @return 数据缓存
     */
    public final byte[] toBytes()
    {
        // A raw packet returns the payload array itself.
        if (type == 0) return payload;

        byte[] rawData = new byte[getPacketLength()];
        int offset = 0;
        rawData[offset++] = startMarker; // startMarker
        rawData[offset++] = type; // PackageType

        final int payloadSize = payload.length;

        if (payloadSize < 0xC0)
        {
            rawData[offset++] = (byte) payloadSize;
            ByteUtils.copyRange(rawData, offset, payload, 0, payloadSize);
            offset += payloadSize;
            // The checksum covers type, length and payload, from index 1 up to the checksum slot,
            // and leaves out the marker.
            if (skipCrc)
                rawData[offset] = -0x78;
            else
                rawData[offset] = checksum(rawData, 1, offset); // header CRC
        } else
        {
            // Setting both top bits of the first length byte lets parse tell the two length forms
            // apart; 256 is written as C1 00.
            rawData[offset++] = (byte) (payloadSize >>> 8 | 0xC0);
            rawData[offset++] = (byte) payloadSize;
            ByteUtils.copyRange(rawData, offset, payload, 0, payloadSize);
            offset += payloadSize;
            if (skipCrc)
                rawData[offset] = -0x78;
            else
                rawData[offset] = checksum(rawData, 1, offset); // header CRC
        }

        return rawData;
    }

    @Override
    public final String toString()
    {
        // Prints the full framed bytes, so the current markers and skipCrc show in the text.
        return ByteUtils.toHexStringWith(toBytes(), ByteUtils.Separator.WithOx);
    }

    /**
     * Returns the index just past the length it wrote. Example: 191 takes one byte, while 192
     * takes two, C0 C0.
     */
    public static int writeLength(byte[] data, int offset, short length)
    {
        if (length >= 0xC0)
        {
            data[offset++] = (byte) (length >>> 8 | 0xC0);
            data[offset++] = (byte) length;
        } else
        {
            data[offset++] = (byte) length;
        }
        return offset;
    }

    public static int writeLengthInt(byte[] data, int offset, int length)
    {
        return writeLength(data, offset, (short) length);
    }

}
