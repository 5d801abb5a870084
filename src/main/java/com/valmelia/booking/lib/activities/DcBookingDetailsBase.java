package com.valmelia.booking.lib.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.google.inject.Inject;
import com.valmelia.booking.lib.decorators.BookingHolder;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;

/**
 * Base of the Dc booking screens: the booking of the intent or saved state, and the stored
 * booking of the intent's _id, loaded from the database.
 */
public abstract class DcBookingDetailsBase extends BookingDetailsBase implements LoaderManager.LoaderCallbacks<Booking> {

    protected BookingHolder bookingHolder;

    @Inject
    protected BookingDataBaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookingHolder = BookingHolder.createInstance(this);
        bookingHolder.onCreate(savedInstanceState);

        if (getIntent().hasExtra("_id")) {
            getSupportLoaderManager().initLoader(0, getIntent().getExtras(), this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        bookingHolder.onSaveInstanceState(outState);
    }
}
