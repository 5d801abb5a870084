package com.valmelia.booking.lib.utils;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Collection;

/**
 * Collection and theme helpers.
 */
public class Utilities {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Reads a boolean attribute of the current theme.
     */
    public static boolean getBooleanAttr(Context context, int attrId, boolean defaultValue) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[] { attrId });
        boolean value = array.getBoolean(0, defaultValue);
        array.recycle();
        return value;
    }

    /**
     * Returns the resource that the current theme gives for the attribute, or 0.
     */
    public static int getResourceIdByAttrId(Context context, int attrId) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[] { attrId });
        int resourceId = array.getResourceId(0, 0);
        array.recycle();
        return resourceId;
    }
}
