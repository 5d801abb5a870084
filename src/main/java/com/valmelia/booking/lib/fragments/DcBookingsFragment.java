package com.valmelia.booking.lib.fragments;

/**
 * The Dc markets' bookings page.
 */
public class DcBookingsFragment extends BookingsFragment {
}
