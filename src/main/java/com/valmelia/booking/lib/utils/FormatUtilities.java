package com.valmelia.booking.lib.utils;

import android.content.Context;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;

import java.text.NumberFormat;

/**
 * Texts and prices as the user sees them. The contact phone of a message is the one of its error
 * context (0 general, 1 private customers, 2 business customers).
 */
public class FormatUtilities {

    protected Context getContext() {
        return Configuration.getInstance().getContext();
    }

    /**
     * The text with its arguments; with none, the raw text, so that a placeholder stays for a later fill.
     */
    public String getString(int resId, String... args) {
        return args.length == 0 ? getContext().getString(resId) : getContext().getString(resId, (Object[]) args);
    }

    /**
     * Puts the contact phone of the context in place of the message's %1$s.
     */
    public String getMessageWithPhone(String message, int context) {
        return String.format(message, getContext().getResources().getStringArray(R.array.contact_phones)[context]);
    }

    public String getMessageWithPhone(int resId) {
        return getMessageWithPhone(resId, 0);
    }

    public String getMessageWithPhone(int resId, int context) {
        return getMessageWithPhone(getContext().getString(resId), context);
    }

    public String formatPrice(double price) {
        return NumberFormat.getCurrencyInstance().format(price);
    }
}
