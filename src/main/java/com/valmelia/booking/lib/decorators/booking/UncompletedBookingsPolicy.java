/*
 * Rejects a new booking while a stored booking with the same pickup and destination is not yet
 * completed. It queries the Booking DAO from the injected database helper, and any SQL failure is
 * rethrown as a ValidationException so callers handle one exception type.
 */
package com.valmelia.booking.lib.decorators.booking;

import com.google.inject.Inject;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;

import java.sql.SQLException;

/**
 * A booking may not repeat the pickup and destination of a stored booking that is not completed.
 */
public class UncompletedBookingsPolicy implements BookingCreationPolicy {

    @Inject
    private BookingDataBaseHelper dataBaseHelper;

    @Override
    public void check(Booking booking) throws ValidationException {
        try {
            BookingDao dao = dataBaseHelper.getDao(Booking.class);
            for (Booking stored : dao.createSelectHelper().param("pickup", booking.getPickup())
                    .param("destination", booking.getDestination()).query()) {
                // Only a match that is not completed rejects the booking, and a null stored status
                // counts as not completed. With no match, or only completed matches, check returns
                // normally.
                if (!Booking.STATUS_COMPLETED.equals(stored.getStatus())) {
                    throw new ValidationException.Builder().code(ValidationException.ERROR_B_DUPLICATIONS).build();
                }
            }
        } catch (SQLException e) {
            throw new ValidationException(e);
        }
    }
}
