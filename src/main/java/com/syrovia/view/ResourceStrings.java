/*
 * Loads string resources by id through the app context and can format them, returning null instead
 * of throwing on any failure.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import com.syrovia.common.AppContext;

public abstract class ResourceStrings {

    private static TypedValue typedValue = new TypedValue();

    public static String getResourceString(int id) {
        if (id == 0) return null;

        // The one shared TypedValue is reused across calls, so it must be filled and read under
        // its lock. A missing context, an unknown id or a non-string value all yield null.
        synchronized (typedValue) {
            try {
                Context context = AppContext.getContext();
                Resources res = context == null ? null : context.getResources();
                res.getValue(id, typedValue, true);
                if (typedValue.type == TypedValue.TYPE_STRING) {
                    if (typedValue.string == null)
                        return null;
                    return typedValue.string.toString();
                }
            } catch (Throwable t) {
            }
        }
        return null;
    }

    public static String getFormattedString(int id, Object... formatArgs) {
        try {
            String format = getResourceString(id);
            if (format == null)
                return null;

            return String.format(format, formatArgs);
        } catch (Throwable t) {
        }
        return null;
    }

    public static String getFormattedResourceText(int id, Object... formatArgs) {
        String result = getFormattedString(id, formatArgs);
        if (TextUtils.isEmpty(result))
            return result;

        // After formatting, turns literal two-character escapes into control characters; for
        // example, a backslash followed by n becomes a newline.
        result = result.replace("\\r", "\r");
        result = result.replace("\\n", "\n");
        result = result.replace("\\t", "\t");
        return result;
    }
}
