/*
 * Shows a booking's details, prices the booking over the network if it is not yet priced, and lets
 * the user confirm and pay. onCreate builds a payment processor for the booking's payment type,
 * restores the failure flag, and then either sends a price request or hides the progress
 * indicator. A price result is merged into the current booking through checkAndApplyChanges, which
 * replaces the processor when the payment type changed. Confirm hands the booking to the
 * processor; its onPaid callback sends a create-or-update request, and when that finishes the
 * screen navigates home. A failed price or create request sets a flag that suppresses the confirm
 * menu, and the processor is destroyed in onDestroy.
 */
package com.valmelia.booking.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.EntityLoader;
import android.support.v4.content.Loader;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valmelia.booking.lib.R;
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
import com.valmelia.booking.lib.network.Warning;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.network.datadroid.requestmanager.Request;
import com.valmelia.booking.lib.network.datadroid.requestmanager.RequestManager;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.annotations.BActionBar;
import com.valmelia.booking.lib.utils.annotations.MenuToTextMapping;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;
import com.valmelia.booking.lib.view.LabeledDrawable;

import java.sql.SQLException;

import roboguice.inject.ContentView;

@ContentView(R.layout.a_booking_details)
@BActionBar(menu = R.menu.ab_confirm)
@MenuToTextMapping(
        menuItemIds = {
                R.id.menu_confirm},
        menuLabelIds = {
                R.string.menu_confirm},
        menuLabelAlign = LabeledDrawable.RIGHT
)
public class DcBookingDetailsActivity extends DcBookingDetailsBase
        implements  LoaderManager.LoaderCallbacks<Booking>, RequestManager.RequestCallback, DialogListener, ChooserDialogFragment.ChooseDialogCallback, PaymentScreen {

    // Bundle key under which bookingCreationFailed survives activity recreation.
    private static final String BOOKING_CREATION_FAILED_KEY = "booking_creation_failed_key";

    // Dialog id of the price warning; onClick uses it to tell that dialog's buttons apart from
    // other dialogs.
    private static final String PRICE_WARN_DIALOG = "price_warn_dialog";

    private static final String TAG = StringUtilities.tag(DcBookingDetailsActivity.class);

    /**
     * entry point for payments processing
     */
    private IPaymentProcessor paymentProcessor;
    /**
     * set when pricing or booking creation failed; kept across saved instance state
     */
    private boolean bookingCreationFailed = false;

    //region: Element Lifecycle

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The booking held after super.onCreate must already exist, since its payment method is
        // read here without a null check.
        paymentProcessor = getInitializedPaymentProcessor(getCurrentBooking().getMethodOfPayment());

        // Only the failure flag is restored; the processor is rebuilt from the booking each time.
        restoreSavedInstanceState(savedInstanceState);

        afterInit();
    }

    // The factory picks an implementation for the given type, and initialize receives this
    // activity, which implements PaymentScreen, so the processor's callbacks such as onPaid and
    // onFail come back to this screen.
    private IPaymentProcessor getInitializedPaymentProcessor(final PaymentType paymentType) {
        IPaymentProcessor paymentProcessor = new PaymentProcessorFactory().getPaymentProcessor(paymentType);
        paymentProcessor.initialize(this);

        return paymentProcessor;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persisting the flag keeps the confirm menu hidden after a rotation that follows a failed
        // request.
        outState.putBoolean(BOOKING_CREATION_FAILED_KEY, bookingCreationFailed);
    }

    private void restoreSavedInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getBoolean yields false when the key is absent, so a bundle without it counts as no
            // failure.
            bookingCreationFailed = savedInstanceState.getBoolean(BOOKING_CREATION_FAILED_KEY);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Because of short-circuiting, super.onCreateOptionsMenu runs only when there is no
        // failure and the booking exists and is priced; in every other case this returns false.
        final Booking selectedBooking = getCurrentBooking();
        // the confirm menu is shown only for a priced booking that has not failed
        return !bookingCreationFailed && selectedBooking != null && selectedBooking.isPriced() && super.onCreateOptionsMenu(menu);

    }

    private void afterInit() {
        final Booking currentBooking = getCurrentBooking();
        // The booking is shown at once, even before pricing, and the view is refreshed again when
        // the price result arrives.
        populateBooking(currentBooking);

        // An unpriced booking triggers a price request with progress shown; a priced one just has
        // the indeterminate progress turned off.
        if (!currentBooking.isPriced()) {
            sendPriceRequest();
        } else {
            setProgressBarIndeterminateVisibility(false);
        }

    }

    private void sendPriceRequest() {
        // Pricing works on a clone, so the current booking stays unchanged until onRequestFinished
        // merges the priced fields back.
        final Booking copyForPricing = BookingBusinessLogic.cloneBookingForPricing(getCurrentBooking());
        final Request request = BookingRequestFactory.priceRequest(copyForPricing);

        // This activity is the callback, so the outcome reaches onRequestFinished or one of the
        // two error methods.
        executeRequest(request, this);

        startProgress();
    }

    //endregion

    //region: Booking (re)creation handling

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.menu_confirm:
                // Payment is delegated entirely; the processor later reports back through onPaid
                // or onFail.
                paymentProcessor.pay(getCurrentBooking());
                break;
            default:
                // Every other item goes to the superclass handler, and its result is returned.
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // All activity results are forwarded to the processor, which may have launched the other
        // activity during pay.
        paymentProcessor.receiveResult(requestCode, resultCode, data);
    }

    protected void onBookingCreated() {
        getNavigationManager().open(new NavigationToken(HomeActivity.class));
        stopProgress();

        // The creation event is logged only when the current booking has no remote id.
        if (getCurrentBooking().getRemoteId() == null) {
            ApplicationLog.logEvent(Event.EVENT_CREATE_BOOKING, null);
        }
    }

    //endregion

    @Override
    public void onChose(final int dialogType, final Object choice, final Bundle args) {
        switch (dialogType) {
            // Only the credit card chooser is handled; choices from other dialog types are
            // ignored.
            case CreditCardPaymentProcessor.DIALOG_TYPE:
                CreditCard card = (CreditCard) choice;
                NavigationToken token;

                // NEW_CARD_NUMBER marks the chooser entry for adding a card. That
                // entry opens the new-card screen with a null card extra instead of passing the
                // entry on.
                if (CreditCardPaymentProcessor.NEW_CARD_NUMBER.equals(card.getNumber())) {
                    token = new NavigationToken(BookingWithNewCreditCardActivity.class).putParam(BookingRequestFactory.EXTRA_CREDIT_CARD,
                            (Parcelable) null);
                } else {
                    token = new NavigationToken(BookingWithExistedCreditCardActivity.class).putParam(BookingRequestFactory.EXTRA_CREDIT_CARD,
                            card);
                }

                // Both target screens receive the current booking alongside the card extra.
                token.putParam(BookingRequestFactory.EXTRA_BOOKING, getCurrentBooking());

                getNavigationManager().open(token);

                break;
        }
    }

    //region: Loader actions

    @Override
    public Loader<Booking> onCreateLoader(final int i, final Bundle bundle) {
        // The loader reads the booking whose id is stored under "_id" in the loader bundle, so
        // that bundle must be non-null; an SQLException is logged and yields null, which
        // onLoadFinished reports as a warning.
        return new EntityLoader<Booking>(this) {
            @Override
            public Booking loadInBackground() {
                Booking booking = null;
                try {
                    BookingDao dao = dbHelper.getDao(Booking.class);
                    booking = dao.queryForId(bundle.getLong("_id"));
                } catch (final SQLException e) {
                    ApplicationLog.e(TAG, "error", e);
                }
                return booking;
            }

        };
    }

    @Override
    public void onLoadFinished(final Loader<Booking> loader, final Booking data) {
        if (data != null) {
            populateBooking(data);
        } else {
            ApplicationLog.w(TAG, "No booking was found");
        }
    }

    @Override
    public void onLoaderReset(final Loader<Booking> loader) {

    }

    //endregion

    //region: Request actions

    @Override
    public void onRequestFinished(final Request request, final Bundle resultData) {
        switch (request.getRequestType()) {
            case BookingRequestFactory.REQUEST_PRICE:
                // The price request sent by sendPriceRequest. Its result carries
                // a priced copy of the booking, and its status is cleared before the pricing
                // fields are merged back into the current booking.
                final Booking bookingClone = resultData.getParcelable(BookingRequestFactory.EXTRA_BOOKING);
                bookingClone.setStatus(null);
                // Merging comes before populating so that any change of payment type has already
                // swapped the processor.
                checkAndApplyChanges(getCurrentBooking(), bookingClone);
                populateBooking(bookingClone);
                stopProgress();

                // The warning dialog appears after progress stops; its buttons are handled in
                // onClick under PRICE_WARN_DIALOG.
                Warning warn = resultData.getParcelable(BookingRequestFactory.EXTRA_WARNINGS);
                if (warn != null) {
                    showDialog(new AlertDialogFragment.Builder().warning(warn).build(PRICE_WARN_DIALOG));
                }
                break;

            // This completes the create-or-update request sent from onPaid, after the
            // payment processor has reported success.
            case BookingRequestFactory.REQUEST_CREATE_OR_UPDATE_BOOKING:
                onBookingCreated();
                break;
        }
    }

    /**
     * Checks booking for changes in pricing. Changes pricing if required
     * @param priced - booking returned by the price request
     */
    private void checkAndApplyChanges(final Booking booking, final Booking priced) {
        // When the priced result carries a different payment method, the old processor is
        // destroyed and a new one built for that method, so confirm uses the matching flow.
        if (booking.getMethodOfPayment() != priced.getMethodOfPayment()) {
            if (paymentProcessor != null) {
                paymentProcessor.destroy();
            }
            paymentProcessor = getInitializedPaymentProcessor(priced.getMethodOfPayment());
        }

        // Only price, PayPal credentials and payment method are copied; every other field of the
        // current booking is kept.
        booking.setPrice(priced.getPrice());
        booking.setPaypalCredentials(priced.getPaypalCredentials());
        booking.setMethodOfPayment(priced.getMethodOfPayment());
    }

    @Override
    public void onRequestCommunicationError(final Request request, final BookingException ex) {

        switch (request.getRequestType()) {
            case BookingRequestFactory.REQUEST_PRICE:
            case BookingRequestFactory.REQUEST_CREATE_OR_UPDATE_BOOKING:
                // A failure of either booking request marks the screen failed and stops progress;
                // any other request type only shows the error dialog.
                bookingCreationFailed = true;
                stopProgress();
                break;
        }

        showDialog(AlertDialogFragment.create(ex));
    }

    @Override
    public void onRequestCustomError(final Request request, final Throwable throwable) {

        // This uses the same failure rule as onRequestCommunicationError: price and create set the
        // failed flag and stop the progress indicator before the message is shown.
        switch (request.getRequestType()) {
            case BookingRequestFactory.REQUEST_PRICE:
            case BookingRequestFactory.REQUEST_CREATE_OR_UPDATE_BOOKING:
                bookingCreationFailed = true;
                stopProgress();
                break;
        }

        // The dialog text is the throwable's message prefixed with "Error: ".
        showDialog(AlertDialogFragment.create("Error: " + throwable.getMessage()));
    }

    //endregion

    //region: Dialog callbacks

    @Override
    public void onClick(final DialogFragment fragment, final String dialogId, final int selectedButton) {
        if (PRICE_WARN_DIALOG.equals(dialogId)) {
            switch (selectedButton) {
                // Button 1 leaves the user on this screen, button 2 navigates back, and any other
                // value throws; dialogs with other ids are not handled here.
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
    public void onClose(DialogFragment fragment) {
        // no-op
    }

    //endregion

    //region: PaymentScreen methods

    @Override
    public Booking getCurrentBooking() {
        // The booking comes from the holder in the base class, so this screen and the payment
        // processor read the same instance.
        return bookingHolder.getCurrentBooking();
    }

    @Override
    public void onPaid(final Booking booking) {
        // The request is built from the booking the processor passes in, and its completion
        // arrives in onRequestFinished.
        final Request request = BookingRequestFactory.createOrUpdateBookingRequest(booking);
        executeRequest(request, this);
        startProgress();
    }

    @Override
    public void onFail(final BookingException ex) {
        // A payment failure only shows a dialog; the failure flag is left unset, so confirm
        // remains available for another attempt.
        showDialog(new AlertDialogFragment.Builder().exception(ex).build());
    }
    //endregion

    @Override
    protected void onDestroy() {
        // The processor is destroyed before the superclass tears the activity down.
        paymentProcessor.destroy();
        super.onDestroy();
    }
}
