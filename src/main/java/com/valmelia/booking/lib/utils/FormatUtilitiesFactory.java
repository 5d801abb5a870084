/*
 * Lazily builds one FormatUtilities of a configurable class and hands out that shared instance;
 * changing the class drops the cached one.
 */
package com.valmelia.booking.lib.utils;

/**
 * Gives the market's format utilities.
 */
public class FormatUtilitiesFactory {
    private static Class<? extends FormatUtilities> defaultImpl = FormatUtilities.class;
    private static FormatUtilitiesFactory defaultInstance;

    private final FormatUtilities formatUtilities;

    private FormatUtilitiesFactory(FormatUtilities formatUtilities) {
        this.formatUtilities = formatUtilities;
    }

    public static synchronized void setDefaultFormatUtilsImpl(Class<? extends FormatUtilities> impl) {
        defaultImpl = impl;
        // Cleared so the next getDefaultInstance builds the new class; objects already handed out
        // keep the old one.
        defaultInstance = null;
    }

    public static synchronized FormatUtilitiesFactory getDefaultInstance() {
        if (defaultInstance == null) {
            try {
                // newInstance needs a public no-argument constructor; any reflective failure
                // becomes an IllegalStateException.
                defaultInstance = new FormatUtilitiesFactory(defaultImpl.newInstance());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return defaultInstance;
    }

    public FormatUtilities getFormatUtilities() {
        return formatUtilities;
    }
}
