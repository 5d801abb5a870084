package com.valmelia.booking.lib.decorators.payment;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;

/**
 * The screen a payment processor pays for and reports to.
 */
public interface PaymentScreen {
    Booking getCurrentBooking();

    void onPaid(Booking booking);

    void onFail(BookingException ex);
}
