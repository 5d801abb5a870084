package com.valmelia.booking.lib.utils;

/**
 * String helpers.
 */
public class StringUtilities {

    /**
     * Log tag of a class: its simple name.
     */
    public static String tag(Class<?> type) {
        return type.getSimpleName();
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
