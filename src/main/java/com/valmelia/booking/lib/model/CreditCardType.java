package com.valmelia.booking.lib.model;

/**
 * Card types that a market accepts.
 */
public enum CreditCardType {
    AMEX,
    MASTERCARD,
    VISA_DELTA
}
