package com.valmelia.booking.lib.activities;

import com.valmelia.booking.lib.R;

import roboguice.inject.ContentView;

/**
 * Pays the booking of the intent with a saved card: the form opens filled with it.
 */
@ContentView(R.layout.a_edit_credit_card)
public class BookingWithExistedCreditCardActivity extends BookingWithNewCreditCardActivity {
}
