package com.valmelia.booking.lib.activities;

import com.valmelia.booking.lib.R;

import roboguice.inject.ContentView;

/**
 * The Dc markets' booking creation.
 */
@ContentView(R.layout.a_create_booking)
public class DcCreateBookingActivity extends CreateBookingActivity {
}
