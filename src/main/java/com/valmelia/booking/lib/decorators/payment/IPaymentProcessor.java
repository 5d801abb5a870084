package com.valmelia.booking.lib.decorators.payment;

import android.content.Intent;

import com.valmelia.booking.lib.model.Booking;

/**
 * Pays a booking by one method of payment and reports to its screen.
 */
public interface IPaymentProcessor {
    void initialize(PaymentScreen screen);

    void pay(Booking booking);

    /**
     * A result of an activity that the processor started.
     */
    void receiveResult(int requestCode, int resultCode, Intent data);

    void destroy();
}
