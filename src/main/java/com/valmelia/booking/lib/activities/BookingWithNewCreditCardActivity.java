/*
 * Card form for paying a pending booking. Once the inherited form has validated the card, it saves
 * the card and attaches it to the booking from the intent. It then sends a create-or-update
 * request and shows progress. Success opens the home screen, and any failure stops progress and
 * shows an alert.
 */
package com.valmelia.booking.lib.activities;

import android.os.Bundle;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.network.datadroid.requestmanager.Request;
import com.valmelia.booking.lib.network.datadroid.requestmanager.RequestManager;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;

import roboguice.inject.ContentView;

/**
 * Pays the booking of the intent by card: the card form saves the card, then the booking is
 * created with it.
 */
@ContentView(R.layout.a_edit_credit_card)
public class BookingWithNewCreditCardActivity extends EditCreditCardDetailsActivity implements RequestManager.RequestCallback {

    @Override
    protected void onCardValid(CreditCard card) {
        // The card is saved before the request, so it stays stored even if the booking request
        // fails.
        creditCardManager.saveCreditCard(card);
        // Precondition: the intent carries the booking under EXTRA_BOOKING.
        Booking booking = getIntent().getParcelableExtra(BookingRequestFactory.EXTRA_BOOKING);
        booking.setCreditCard(card);
        executeRequest(BookingRequestFactory.createOrUpdateBookingRequest(booking), this);
        startProgress();
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        stopProgress();
        // resultData is not read; success only leads to the home screen.
        getNavigationManager().open(new NavigationToken(HomeActivity.class));
    }

    @Override
    public void onRequestCommunicationError(Request request, BookingException ex) {
        stopProgress();
        showDialog(AlertDialogFragment.create(ex));
    }

    @Override
    public void onRequestCustomError(Request request, Throwable throwable) {
        // Other errors are wrapped in a BookingException, so they show the same alert as
        // communication errors.
        onRequestCommunicationError(request, new BookingException(throwable));
    }
}
