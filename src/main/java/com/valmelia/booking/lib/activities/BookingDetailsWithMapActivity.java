package com.valmelia.booking.lib.activities;

import com.valmelia.booking.lib.R;

import roboguice.inject.ContentView;

/**
 * A stored booking's details; the map of the trip is not part of this build.
 */
@ContentView(R.layout.a_booking_preview)
public class BookingDetailsWithMapActivity extends BookingDetailsActivity {
}
