package com.valmelia.booking.lib.services;

import android.app.Application;

import com.google.inject.Inject;
import com.valmelia.booking.lib.R;

/**
 * Market-specific texts.
 */
public class BookingPropertiesProvider {

    @Inject
    private Application application;

    /**
     * The message with the market's phone format in place of its %1$s.
     */
    public String getInvalidPhoneMsg(String message) {
        return String.format(message, application.getString(R.string.phone_format));
    }
}
