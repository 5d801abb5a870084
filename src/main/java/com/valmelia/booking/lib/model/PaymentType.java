package com.valmelia.booking.lib.model;

/**
 * Methods of payment of a booking.
 */
public enum PaymentType {
    CASH,
    CREDIT_CARD,
    ACCOUNT,
    PAYPAL
}
