/*
 * Shows the price of the current booking and lets the passenger confirm it. onCreate builds the
 * BookingHolder, which is the source of the current booking. It then creates a payment processor
 * for the booking's method of payment, restores the saved clone and failure flag, and in afterInit
 * either shows the already priced booking or sends a price request. The price response is stored
 * as bookingClone; its price, PayPal credentials and method of payment are copied onto the current
 * booking, and the processor is replaced if the method changed. Confirm passes the booking to the
 * processor, which reports through onPaid, onFail or the card chooser in onChose. onPaid sends the
 * create-or-update request whose success returns to the home screen, while any price or creation
 * error sets bookingCreationFailed, which hides the confirm menu.
 */
package com.valmelia.booking.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.decorators.BookingHolder;
import com.valmelia.booking.lib.decorators.payment.CreditCardPaymentProcessor;
import com.valmelia.booking.lib.decorators.payment.IPaymentProcessor;
import com.valmelia.booking.lib.decorators.payment.PaymentProcessorFactory;
import com.valmelia.booking.lib.decorators.payment.PaymentScreen;
import com.valmelia.booking.lib.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.dialogs.ChooserDialogFragment;
import com.valmelia.booking.lib.dialogs.DialogListener;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.log.Event;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.Warning;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.network.datadroid.requestmanager.Request;
import com.valmelia.booking.lib.network.datadroid.requestmanager.RequestManager;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.annotations.BActionBar;
import com.valmelia.booking.lib.utils.annotations.MenuToTextMapping;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;
import com.valmelia.booking.lib.view.LabeledDrawable;

import roboguice.inject.ContentView;

/**
 * Activity which shows pricing information for a booking and lets the
 * passenger confirm it.
 */
@ContentView(R.layout.a_booking_preview)
@MenuToTextMapping(
        menuLabelAlign = LabeledDrawable.RIGHT,
        menuItemIds = R.id.menu_confirm,
        menuLabelIds = R.string.menu_confirm)
@BActionBar(menu = R.menu.ab_confirm)
public class BookingDetailsActivity extends BookingDetailsBase implements RequestManager.RequestCallback,
        ChooserDialogFragment.ChooseDialogCallback, DialogListener, PaymentScreen {

    private static final String TAG = StringUtilities.tag(BookingDetailsActivity.class);

    /**
     * Bundle keys used to keep the priced clone and the failure flag when the activity is
     * recreated.
     */
    private static final String BOOKING_CLONE_KEY = "booking_clone_key";
    private static final String BOOKING_CREATION_FAILED_KEY = "booking_creation_failed_key";

    /**
     * Holds the current booking; it must be created and restored in onCreate before any call to
     * getCurrentBooking.
     */
    private BookingHolder bookingHolder;

    /* keys for handling dialogs */
    private static final String PRICE_WARN_DIALOG = "price_warn_dialog";

    /**
     * Last booking returned by a price request. It is null until a response arrives and is set to
     * null again by goBack.
     */
    private Booking bookingClone;

    /**
     * Flag indicates if there was error during request creation. If it
     * occurred, then pay option is blocked.
     * @see com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory#createOrUpdateBookingRequest(com.valmelia.booking.lib.model.Booking)
     * @see #onMenuItemSelected(int, com.actionbarsherlock.view.MenuItem)
     * @see #onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    private boolean bookingCreationFailed = false;

    /**
     * Chosen from the booking's method of payment. It is replaced when a price response changes
     * that method and destroyed in onDestroy.
     */
    private IPaymentProcessor paymentProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookingHolder = BookingHolder.createInstance(this);
        bookingHolder.onCreate(savedInstanceState);
        // The processor is built before restoreSavedInstanceState, so it follows the holder's
        // booking, not a restored clone.
        paymentProcessor = getInitializedPaymentProcessor(getCurrentBooking().getMethodOfPayment());

        restoreSavedInstanceState(savedInstanceState);

        afterInit();
    }

    private IPaymentProcessor getInitializedPaymentProcessor(PaymentType paymentType) {
        // Each call creates a new processor; initialize receives this activity, which also
        // implements PaymentScreen.
        IPaymentProcessor paymentProcessor = new PaymentProcessorFactory().getPaymentProcessor(paymentType);
        paymentProcessor.initialize(this);
        return paymentProcessor;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        bookingHolder.onSaveInstanceState(outState);

        // The clone may be null; it is then restored as null, and afterInit falls back to the
        // current booking.
        outState.putParcelable(BOOKING_CLONE_KEY, bookingClone);
        outState.putBoolean(BOOKING_CREATION_FAILED_KEY, bookingCreationFailed);

    }

    /**
     * Restores saved instance state.
     *
     * @param savedInstanceState - saved instance state.
     */
    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        // On first creation the bundle is null, so the fields keep their defaults: no clone and no
        // failure.
        if (savedInstanceState != null) {
            bookingClone = savedInstanceState.getParcelable(BOOKING_CLONE_KEY);
            bookingCreationFailed = savedInstanceState.getBoolean(BOOKING_CREATION_FAILED_KEY);
        }
    }

    @Override
    public Booking getCurrentBooking() {
        return bookingHolder.getCurrentBooking();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Booking selectedBooking = getCurrentBooking();
        // Returning false hides the confirm menu. It is shown only when no request failed and a
        // priced booking exists, and because of short-circuiting super is not reached otherwise.
        return !bookingCreationFailed && selectedBooking != null && selectedBooking.isPriced()
                && super.onCreateOptionsMenu(menu);
    }

    /**
     * Method for initialization.
     */
    void afterInit() {
        Booking bookingFromIntent;
        // After recreation, a restored clone already holds the server price; then no new price
        // request is sent and only the progress indicator is hidden.
        if (bookingClone == null) {
            bookingFromIntent = getCurrentBooking();
        } else {
            bookingFromIntent = bookingClone;
        }

        populateBooking(bookingFromIntent);

        if (!bookingFromIntent.isPriced()) {
            sendPriceRequest();
        } else {
            setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Method for sending price request for booking.
     * <p>
     * On success callback {@link #onRequestFinished(Request, Bundle)} will be
     * called.
     *
     * @see #onRequestFinished(Request, Bundle)
     * @see com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory#priceRequest(com.valmelia.booking.lib.model.Booking)
     * @see #onRequestCommunicationError(Request, BookingException)
     */
    void sendPriceRequest() {
        // The request carries the copy returned by cloneBookingForPricing rather than the current
        // booking object; its result arrives in onRequestFinished under REQUEST_PRICE.
        Booking bookingToBePriced = BookingBusinessLogic.cloneBookingForPricing(getCurrentBooking());
        Request priceRequest = BookingRequestFactory.priceRequest(bookingToBePriced);
        executeRequest(priceRequest, this);
        startProgress();
    }

    /**
     * Process option menu selections. On confirmation the current booking is
     * passed to the payment processor, which reports back through
     * {@link PaymentScreen#onPaid(com.valmelia.booking.lib.model.Booking)} or
     * {@link PaymentScreen#onFail(BookingException)}.
     *
     * @see #onPaid(Booking)
     * @see com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory#createOrUpdateBookingRequest(Booking)
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // True is returned for confirm; any other item's result comes from the superclass.
        boolean executed = true;
        switch (item.getItemId()) {
            case R.id.menu_confirm:
                // The current booking carries the price copied from the response in
                // checkAndApplyChanges.
                paymentProcessor.pay(getCurrentBooking());
                break;

            default:
                executed = super.onOptionsItemSelected(item);
        }
        return executed;
    }

    /**
     * If payment was successful, then create/update booking request is started.
     *
     * @see #onRequestFinished(Request, Bundle)
     */
    @Override
    public void onPaid(Booking booking) {
        // Uses the booking handed over by the processor, which may differ from getCurrentBooking.
        Request request = BookingRequestFactory.createOrUpdateBookingRequest(booking);
        executeRequest(request, this);
        startProgress();
    }

    /**
     * If payment was unsuccessful, then alert dialog is shown.
     */
    @Override
    public void onFail(BookingException ex) {
        showDialog(new AlertDialogFragment.Builder().exception(ex).build());
    }

    @Override
    public void onChose(int dialogType, Object choice, Bundle args) {
        switch (dialogType) {
            case CreditCardPaymentProcessor.DIALOG_TYPE:
                // The entry for adding a card opens the new-card screen with a null card.
                CreditCard card = (CreditCard) choice;
                NavigationToken token;
                // equals is called on the constant, so a card whose number is null takes the
                // existing-card path.
                if (CreditCardPaymentProcessor.NEW_CARD_NUMBER.equals(card.getNumber())) {
                    token = new NavigationToken(BookingWithNewCreditCardActivity.class).putParam(
                            BookingRequestFactory.EXTRA_CREDIT_CARD, (Parcelable) null);
                } else {
                    token = new NavigationToken(BookingWithExistedCreditCardActivity.class).putParam(
                            BookingRequestFactory.EXTRA_CREDIT_CARD, card);
                }

                // Both paths pass the current booking on to the next screen.
                token.putParam(BookingRequestFactory.EXTRA_BOOKING, getCurrentBooking());
                getNavigationManager().open(token);
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Other request types are ignored.
        switch (request.getRequestType()) {
            case BookingRequestFactory.REQUEST_PRICE:
                bookingClone = resultData.getParcelable(BookingRequestFactory.EXTRA_BOOKING);
                // The response's status is cleared before the clone is compared, shown or saved.
                bookingClone.setStatus(null);
                // Applied before populateBooking, so the current booking is already priced and its
                // processor matches before the screen refreshes.
                checkAndApplyChanges(getCurrentBooking(), bookingClone);
                populateBooking(bookingClone);
                stopProgress();

                // A warning is optional; showing it under PRICE_WARN_DIALOG routes its button
                // clicks to onClick below.
                Warning warn = resultData.getParcelable(BookingRequestFactory.EXTRA_WARNINGS);
                if (warn != null) {
                    showDialog(new AlertDialogFragment.Builder().warning(warn).build(PRICE_WARN_DIALOG));
                }
                break;
            case BookingRequestFactory.REQUEST_CREATE_OR_UPDATE_BOOKING:
                onBookingCreated();
        }
    }

    /**
     * Copy differences between original booking and priced booking to original.
     */
    private void checkAndApplyChanges(Booking booking, Booking bookingClone) {
        // This comparison needs the old method of payment, so it must run before
        // setMethodOfPayment below overwrites it. For example, if the response switches the method
        // to PAYPAL, the previous processor is destroyed and a PayPal one is built.
        if (booking.getMethodOfPayment() != bookingClone.getMethodOfPayment()) {
            if (paymentProcessor != null) {
                paymentProcessor.destroy();
            }
            paymentProcessor = getInitializedPaymentProcessor(bookingClone.getMethodOfPayment());
        }

        booking.setPrice(bookingClone.getPrice());
        booking.setPaypalCredentials(bookingClone.getPaypalCredentials());
        booking.setMethodOfPayment(bookingClone.getMethodOfPayment());
    }

    /**
     * Triggers on request error. If communication errors occurred, then dialog
     * with error is shown.
     */
    @Override
    public void onRequestCommunicationError(Request request, BookingException ex) {
        switch (request.getRequestType()) {
            case BookingRequestFactory.REQUEST_PRICE:
            case BookingRequestFactory.REQUEST_CREATE_OR_UPDATE_BOOKING:
                // For these two request types the flag blocks the confirm menu from then on, and
                // the flag is saved across recreation; any other request type only gets the
                // dialog.
                bookingCreationFailed = true;
                stopProgress();
        }
        showDialog(AlertDialogFragment.create(ex));
    }

    /**
     * Triggers on request error. If custom errors occurred, then dialog with
     * error is shown.
     */
    @Override
    public void onRequestCustomError(Request request, Throwable throwable) {
        switch (request.getRequestType()) {
            case BookingRequestFactory.REQUEST_PRICE:
            case BookingRequestFactory.REQUEST_CREATE_OR_UPDATE_BOOKING:
                bookingCreationFailed = true;
                stopProgress();
        }
        // The throwable's message is shown with an "Error: " prefix.
        showDialog(AlertDialogFragment.create("Error: " + throwable.getMessage()));
    }

    /**
     * If back navigation is executes, then this booking is treated as
     * unpriced.
     */
    @Override
    protected void goBack() {
        Booking booking = getCurrentBooking();
        if (booking != null) {
            // Clearing the price and the clone means that the next visit is treated as unpriced,
            // so afterInit sends a new price request.
            booking.resetPrice();
        }
        bookingClone = null;
        super.goBack();
    }

    // region {Callbacks}
    /**
     * Method for completed bookings.
     */
    protected void onBookingCreated() {
        // Navigation to home is opened before the progress indicator is stopped.
        getNavigationManager().open(new NavigationToken(HomeActivity.class));
        stopProgress();

        // The event is logged only when the current booking has no remote id and the user's
        // profile is PRIVATE; business users and bookings with a remote id log nothing.
        if (getCurrentBooking().getRemoteId() == null &&
                loginManager.getCurrentUser().getProfile() == Profile.PRIVATE) {
            ApplicationLog.logEvent(Event.EVENT_CREATE_BOOKING, null);
        }
    }

    @Override
    public void onClick(DialogFragment dialog, String key, int which) {
        // Only the price warning dialog is handled. A value of 1 keeps this screen, 2 goes back
        // and resets the price, and any other value throws.
        if (PRICE_WARN_DIALOG.equals(key)) {
            switch (which) {
                case 1:
                    break;

                case 2:
                    goBack();
                    break;

                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    @Override
    public void onClose(DialogFragment dialog) {
        // do nothing stub
    }

    // endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the current payment processor.
        paymentProcessor.receiveResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The processor is released before the base class tears the activity down.
        paymentProcessor.destroy();
        super.onDestroy();
    }
}
