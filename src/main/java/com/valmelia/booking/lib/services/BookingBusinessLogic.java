package com.valmelia.booking.lib.services;

import com.valmelia.booking.lib.model.Booking;

/**
 * Rules on bookings.
 */
public class BookingBusinessLogic {

    /**
     * A copy of the booking to send for pricing, so the booking itself changes only with the result.
     */
    public static Booking cloneBookingForPricing(Booking booking) {
        return new Booking(booking);
    }
}
