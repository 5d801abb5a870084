/*
 * Keeps one screen's booking across recreation. The activity calls onCreate with its saved state
 * and onSaveInstanceState with the outgoing bundle. When no saved state exists, the booking comes
 * from the intent's EXTRA_BOOKING.
 */
package com.valmelia.booking.lib.decorators;

import android.app.Activity;
import android.os.Bundle;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;

/**
 * Holds a screen's booking: the one of its intent, then the one of its saved state.
 */
public class BookingHolder {
    /**
     * Bundle key private to this holder, so it stays apart from the activity's own keys.
     */
    private static final String BOOKING_KEY = "booking_holder_booking";

    private final Activity activity;
    private Booking currentBooking;

    private BookingHolder(Activity activity) {
        this.activity = activity;
    }

    public static BookingHolder createInstance(Activity activity) {
        return new BookingHolder(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent. After recreation, a state without this key gives null
        // even if the intent holds a booking.
        currentBooking = savedInstanceState != null ? savedInstanceState.<Booking>getParcelable(BOOKING_KEY)
                : activity.getIntent().<Booking>getParcelableExtra(BookingRequestFactory.EXTRA_BOOKING);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Stores whatever is held, null included, so the next onCreate reads back the same value.
        outState.putParcelable(BOOKING_KEY, currentBooking);
    }

    public Booking getCurrentBooking() {
        return currentBooking;
    }
}
