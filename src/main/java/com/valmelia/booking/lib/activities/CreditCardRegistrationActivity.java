/*
 * Final step of a private registration, reusing the card form. A valid card and the UserDetails
 * from the intent are sent in one registration request while a progress dialog shows. On success,
 * a non-cancelable alert confirms the registration and an event is logged. Pressing OK on that
 * alert opens the login screen in private mode in a fresh task. Errors replace the progress dialog
 * with an error alert.
 */
package com.valmelia.booking.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.dialogs.DialogListener;
import com.valmelia.booking.lib.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.log.Event;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.network.datadroid.requestmanager.Request;
import com.valmelia.booking.lib.network.datadroid.requestmanager.RequestManager;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;

import roboguice.inject.ContentView;

/**
 * Last step of a private registration: the card form registers the user of the intent with the card.
 */
@ContentView(R.layout.a_edit_credit_card)
public class CreditCardRegistrationActivity extends EditCreditCardDetailsActivity implements RequestManager.RequestCallback, DialogListener {
    /**
     * Key of the success alert; onClick compares against it so that only this dialog triggers
     * navigation.
     */
    private static final String DIALOG_PASSWORD_SENT = "dialog_password";

    @Override
    protected void onCardValid(CreditCard card) {
        // Precondition: the intent carries the details under
        // RegistryActivity.EXTRA_REGISTER_DETAILS.
        UserDetails details = getIntent().getParcelableExtra(RegistryActivity.EXTRA_REGISTER_DETAILS);
        // The progress dialog is shown before the request and dismissed in every callback, using
        // its class as the tag.
        showDialog(ProgressDialogFragment.createProgressDialog());
        executeRequest(BookingRequestFactory.registerUserRequest(details, card), this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        dismissDialog(ProgressDialogFragment.class);
        // Not cancelable, so the only way on is the button, which calls onClick with this key.
        showDialog(new AlertDialogFragment.Builder().message(getString(R.string.registration_succeed))
                .positiveButton(getString(R.string.ok)).cancelable(false).build(DIALOG_PASSWORD_SENT));
        // Logged only after the server confirms the registration.
        ApplicationLog.logEvent(Event.EVENT_REGISTER_USER, null);
    }

    @Override
    public void onRequestCommunicationError(Request request, BookingException ex) {
        dismissDialog(ProgressDialogFragment.class);
        showDialog(AlertDialogFragment.create(ex));
    }

    @Override
    public void onRequestCustomError(Request request, Throwable throwable) {
        // Other errors are wrapped, so both error paths show the same alert.
        onRequestCommunicationError(request, new BookingException(throwable));
    }

    @Override
    public void onClick(DialogFragment dialog, String key, int which) {
        // Other dialogs, such as error alerts, are ignored here. The new task flags clear the
        // stack, so back does not return to the registration screens.
        if (DIALOG_PASSWORD_SENT.equals(key)) {
            getNavigationManager().open(new NavigationToken(LoginActivity.class).putParam(RegistryActivity.MODE_KEY, RegistryActivity.MODE_PRIVATE),
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * Nothing happens on close; leaving the screen depends on the button only.
     */
    @Override
    public void onClose(DialogFragment dialog) {
    }
}
