package com.valmelia.booking.lib.activities;

import com.valmelia.booking.lib.R;

import roboguice.inject.ContentView;

/**
 * The Dc markets' card form.
 */
@ContentView(R.layout.a_edit_credit_card)
public class DcEditCreditCardDetailsActivity extends EditCreditCardDetailsActivity {
}
