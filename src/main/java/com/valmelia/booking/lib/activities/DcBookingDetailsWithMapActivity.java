package com.valmelia.booking.lib.activities;

import com.valmelia.booking.lib.R;

import roboguice.inject.ContentView;

/**
 * The Dc markets' stored booking details; the map of the trip is not part of this build.
 */
@ContentView(R.layout.a_booking_details)
public class DcBookingDetailsWithMapActivity extends DcBookingDetailsActivity {
}
