package com.valmelia.booking.lib.utils;

import java.util.Locale;

/**
 * French formats: prices in euros, decimal comma, the sign after the amount.
 */
public class FranceFormatUtilities extends FormatUtilities {

    @Override
    public String formatPrice(double price) {
        return String.format(Locale.FRANCE, "%.2f €", price);
    }
}
