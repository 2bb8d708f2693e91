/*
 * Groups static byte and enum helpers with an immutable holder of logging options. copyMessage
 * clones an Android Message while sharing its data Bundle. toHexRangeWith formats a byte range as
 * hex, and the other toHex methods are null-checking wrappers around it. parseEnum maps loose
 * input onto an enum constant, and copyRange copies bytes, handling overlap when source and
 * destination are one array. Every constructor ends in the six-argument one, and the parent-based
 * forms copy whichever settings are not passed in.
 */
package com.syrovia.common;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.output.Sink;

public class ByteUtils
{
    // 复制消息；复制时暂时取下数据包，使副本与原消息共用同一个 Bundle
    public static Message copyMessage(Message msg)
    {
        if (null == msg) return null;
        // Message.obtain(Message) copies the data Bundle when one is set, so the Bundle is
        // detached first to keep obtain from duplicating it.
        Bundle bundle = msg.peekData();
        msg.setData(null);
        Message newMsg = Message.obtain(msg);
        // The original gets its Bundle back before the null check, so it is restored even when no
        // copy is produced.
        msg.setData(bundle);
        if (newMsg == null) return null;
        newMsg.setData(bundle);
        return newMsg;
    }

    public final Sink sink;
    public final String tag;
    public final boolean showThread;
    public final boolean showCaller;
    public final boolean showTime;
    public final boolean showLevel;

    public ByteUtils(Sink sink, String tag)
    {
        this(sink, tag, false, false, false, false);
    }

    /**
     * showCaller is always false here; the remaining flags arrive in the order thread, time,
     * level.
     */
    public ByteUtils(Sink sink, String tag, boolean showThread, boolean showTime, boolean showLevel)
    {
        this(sink, tag, showThread, false, showTime, showLevel);
    }

    public ByteUtils(Sink sink, String tag, boolean showThread, boolean showCaller, boolean showTime, boolean showLevel)
    {
        this.sink = sink;
        this.tag = tag;
        this.showThread = showThread;
        this.showCaller = showCaller;
        this.showTime = showTime;
        this.showLevel = showLevel;
    }

    /**
     * Copies every option from parent and replaces only the sink.
     */
    public ByteUtils(ByteUtils parent, Sink sink)
    {
        this(sink, parent.tag, parent.showThread, parent.showCaller, parent.showTime, parent.showLevel);
    }

    public ByteUtils(ByteUtils parent, String tag, boolean showCaller)
    {
        this(parent.sink, tag, parent.showThread, showCaller, parent.showTime, parent.showLevel);
    }

    public ByteUtils(ByteUtils parent, boolean showCaller)
    {
        this(parent, parent.tag, showCaller);
    }

    public ByteUtils(ByteUtils parent, String tag, boolean showThread, boolean showCaller)
    {
        this(parent.sink, tag, showThread, showCaller, parent.showTime, parent.showLevel);
    }

    public static String toHexString(byte[] bytes)
    {
        if (bytes == null) return null;
        return toHexRangeWith(bytes, 0, bytes.length, Separator.WithOx);
    }

    public static String toHexStringWith(byte[] bytes, Separator separator)
    {
        if (bytes == null) return null;
        return toHexRangeWith(bytes, 0, bytes.length, separator);
    }

    public static String toHexRange(byte[] bytes, int s, int e)
    {
        if (bytes == null) return null;
        return toHexRangeWith(bytes, s, e, Separator.WithOx);
    }

    public static String toHexRangeWith(byte[] bytes, int s, int e, Separator separator)
    {
        if (bytes == null) return null;

        // A negative end means the end of the array; an empty or inverted range returns an empty
        // string.
        if (e < 0) e = bytes.length;
        if (s >= e) return "";

        StringBuilder builder = new StringBuilder();

        String hexPrefix = separator == Separator.WithOx ? "0x" : "";
        while (true)
        {
            // The first byte gets "0x" only for WithOx, and later bytes get the separator chosen
            // below. For bytes {a, b}, WithOx gives "0x" + hex(a) + ", 0x" + hex(b), Space gives
            // hex(a) + " " + hex(b), and None runs the two together.
            builder.append(hexPrefix).append(IntegerValue.toHex(bytes[s]));
            if (++s >= e) return builder.toString();

            switch (separator)
            {
                case None:
                    hexPrefix = "";
                    break;
                case Space:
                    hexPrefix = " ";
                    break;
                default:
                    hexPrefix = ", 0x";
                    break;
            }
        }
    }

    public enum Separator
    {
        None,
        Space,
        WithOx
    }

    // 将对象解析为枚举值：枚举对象直接返回；数字按 value() 或序号匹配；其它按名称（忽略大小写）匹配
    public static <T extends Enum<T>> T parseEnum(T[] values, Object obj, T deft)
    {
        if (obj == null || values == null || values.length <= 0) return deft;
        if (obj instanceof Enum)
        {
            try
            {
                return (T) obj;
            }
            catch (Throwable e)
            {
            }
        }

        // Input that is not an enum is matched through its trimmed toString; a blank result gives
        // deft.
        String stringValue = obj.toString().trim();
        if (TextUtils.isEmpty(stringValue)) return deft;
        // isDigitsOnly rejects a leading minus, so "-1" is matched by name rather than as a
        // number. A number too large for an int is caught and gives deft.
        if (TextUtils.isDigitsOnly(stringValue))
        {
            try
            {
                int intValue = Integer.parseInt(stringValue);
                // The first constant decides the mode. A ValuedEnum is matched only on value(),
                // never by index, so for Rotation "90" gives Right90 while "1" gives deft; other
                // enums use the number as an ordinal.
                if (values[0] instanceof ValuedEnum)
                {
                    for (T value : values)
                    {
                        if (intValue == ((ValuedEnum) value).value()) return value;
                    }
                }
                else if (intValue >= 0 && intValue < values.length)
                {
                    return values[intValue];
                }
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            for (T value : values)
            {
                // Names compare case-insensitively, so "right90" finds Right90.
                if (value.name().compareToIgnoreCase(stringValue) == 0) return value;
            }
        }

        return deft;
    }

    public static void copyBytes(byte[] dst, int s, byte[] src)
    {
        // A null or empty source copies nothing; dst is not checked for null or length.
        if (src == null || src.length <= 0) return;

        copyRange(dst, s, src, 0, src.length);
    }

    public static void copyRange(byte[] dst, int s, byte[] src, int srcStart, int srcEnd)
    {
        // srcEnd is exclusive: src[srcStart..srcEnd) lands at dst[s..].
        int i, j;
        if (dst == src)
        {
            // 如果dst, src引用同一个对象，那么，必须考虑复制范围重叠的问题
            if (s == srcStart) return; // 源与目标位置相同，无需复制

            // Copying forward when the target starts after the source would overwrite bytes not
            // yet read, so the copy runs from the end. For {a,b,c,d} with s=1, srcStart=0 and
            // srcEnd=3, the result is {a,a,b,c}.
            if (s > srcStart)
            {
                // 后向前复制，否则会覆盖未复制的部分
                i = srcEnd - 1;
                j = s + (srcEnd - srcStart - 1);
                while (i >= srcStart)
                {
                    dst[j--] = src[i--];
                }
                return;
            }
        }

        // 常规的前向后复制
        i = srcStart;
        j = s;
        while (i < srcEnd)
        {
            dst[j++] = src[i++];
        }
    }
}
