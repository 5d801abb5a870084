/*
 * Market rule for new bookings. When the market requires it, a booking paid by card is rejected if
 * no card is saved yet.
 */
package com.valmelia.booking.lib.decorators.booking;

import com.google.inject.Inject;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.services.CreditCardManager;

/**
 * Where the market requires it, a card booking needs a saved card.
 */
public class CreditCardPolicy implements BookingCreationPolicy {

    @Inject
    private CreditCardManager creditCardManager;

    @Override
    public void check(Booking booking) throws ValidationException {
        // All three conditions must hold. An unset property reads as false, which turns the rule
        // off, and the short-circuit means saved cards are only queried when needed.
        if (Configuration.getInstance().getBooleanProperty("property_credit_card_required")
                && booking.getMethodOfPayment() == PaymentType.CREDIT_CARD
                && creditCardManager.getCreditCards().isEmpty()) {
            throw new ValidationException.Builder().code(ValidationException.ERROR_B_CREDIT_CARD_REQUIRED).build();
        }
    }
}
