package com.valmelia.booking.lib.exception;

/**
 * A payment was not completed.
 */
public class PaymentException extends BookingException {
}
