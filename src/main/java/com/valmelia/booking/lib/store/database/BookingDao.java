/*
 * Ormlite DAO for Booking rows keyed by Long, with a factory for equality selects.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.valmelia.booking.lib.model.Booking;

import java.sql.SQLException;

/**
 * DAO of the stored bookings.
 */
public class BookingDao extends BaseDaoImpl<Booking, Long> {

    public BookingDao(ConnectionSource connectionSource, Class<Booking> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Each call gives a fresh helper with no conditions, whose query() then returns every booking.
     */
    public SelectHelper<Booking> createSelectHelper() {
        return new SelectHelper<Booking>(this);
    }
}
