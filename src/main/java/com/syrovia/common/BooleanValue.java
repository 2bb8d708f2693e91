/*
 * Holds a mutable boolean that can be built from Boolean, Integer, String and the sibling value
 * wrappers, and that compares equal to those forms. Text goes through parseBoolean, which decides
 * from the first non-blank character. Both fromObject and equals treat unrecognized text as false.
 * fromObject returns null for null, blank or unsupported input.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 可由多种类型解析的布尔值：Boolean、整数（非 0 为 true）、字符串（按首字符判断）。
 */
public final class BooleanValue
{
    public boolean value;

    public BooleanValue()
    {
    }

    private BooleanValue(boolean value)
    {
        this.value = value;
    }

    public static boolean parseBoolean(String string, boolean deft)
    {
        // Blank or whitespace-only input yields deft. Otherwise only the first character matters,
        // so "10" and "+x" are true, and "0.5", "-1" and "nope" are false.
        if (TextUtils.isEmpty(string)) return deft;

        string = string.trim();
        if (TextUtils.isEmpty(string)) return deft;

        switch (string.charAt(0))
        {
        case '0':
        case '-':
        case 'F':
        case 'f':
        case 'N':
        case 'n':
            return false;

        case 'O':
        case 'o':
            // 'o' needs a second character 'n': "on" and "ON" are true, while "off" and a lone "o"
            // are false.
            return string.length() > 1 && (string.charAt(1) == 'n' || string.charAt(1) == 'N');

        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case '+':
        case 'T':
        case 't':
        case 'Y':
        case 'y':
            return true;

        default:
            // An unrecognized leading character such as 'x' gives the caller's default.
            return deft;
        }
    }

    public static BooleanValue fromObject(Object object)
    {
        if (object == null) return null;

        // A new instance is returned even for a BooleanValue, so changing value on the result
        // leaves the source untouched.
        if (object instanceof BooleanValue) return new BooleanValue(((BooleanValue) object).value);

        if (object instanceof Boolean) return new BooleanValue(((Boolean) object).booleanValue());

        if (object instanceof IntegerValue) return new BooleanValue(((IntegerValue) object).value != 0);

        if (object instanceof Integer) return new BooleanValue(((Integer) object).intValue() != 0);

        if (object instanceof StringValue)
        {
            StringValue booleanValue = (StringValue) object;
            if (!TextUtils.isEmpty(booleanValue.value)) return new BooleanValue(parseBoolean(booleanValue.value, false));
        }

        if (object instanceof String)
        {
            String stringObject = ((String) object).trim();
            if (!TextUtils.isEmpty(stringObject)) return new BooleanValue(parseBoolean(stringObject, false));
        }

        // Any other type, and a blank string, gives null rather than false.
        return null;
    }

    private boolean equalsString(String stringValue)
    {
        if (TextUtils.isEmpty(stringValue)) return false;

        // Parsing defaults to false, so an unrecognized string like "maybe" equals a false value.
        return value == parseBoolean(stringValue, false);
    }

    @Override
    public final boolean equals(Object object)
    {
        if (object == null) return false;

        if (object instanceof BooleanValue) return value == ((BooleanValue) object).value;

        if (object instanceof Boolean) return value == ((Boolean) object).booleanValue();

        if (object instanceof StringValue) return equalsString(((StringValue) object).value);

        if (object instanceof String) return equalsString((String) object);

        return super.equals(object);
    }

    @Override
    public final String toString()
    {
        return value ? "yes" : "no";
    }

    @Override
    public final int hashCode()
    {
        // 1231 and 1237 are the same values Boolean.hashCode uses.
        return value ? 1231 : 1237;
    }
}
