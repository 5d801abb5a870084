package com.valmelia.booking.lib.decorators.booking;

import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Booking;

/**
 * A market's rule that a new booking must pass.
 */
public interface BookingCreationPolicy {
    void check(Booking booking) throws ValidationException;
}
