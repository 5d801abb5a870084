/*
 * Collects pickup, destination and method of payment for a new booking. Confirming from the menu
 * builds a Booking and checks the two addresses. It then runs every injected BookingCreationPolicy
 * and, if all pass, opens the booking details screen with the unpriced booking. The first check
 * that fails throws a ValidationException, which becomes an alert, and the screen stays open for
 * correction.
 */
package com.valmelia.booking.lib.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.decorators.booking.BookingCreationPolicy;
import com.valmelia.booking.lib.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.annotations.BActionBar;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;
import com.valmelia.booking.lib.view.EditablePairView;

import java.util.Set;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * A new booking: pickup, destination and method of payment, checked by the market's policies,
 * then priced on the booking details screen.
 */
@BActionBar(home = true, menu = R.menu.ab_confirm)
@ContentView(R.layout.a_create_booking)
public class CreateBookingActivity extends BaseActivity {

    @InjectView(R.id.epv_pickup)
    private EditablePairView pickupView;
    @InjectView(R.id.epv_destination)
    private EditablePairView destinationView;
    @InjectView(R.id.sp_payment)
    private Spinner paymentView;

    /**
     * The policies bound for the market. An empty set means only the address checks apply.
     */
    @Inject
    private Set<BookingCreationPolicy> policies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner lists every PaymentType constant in declaration order, so its first constant
        // is preselected.
        paymentView.setAdapter(new ArrayAdapter<PaymentType>(this, android.R.layout.simple_spinner_item, PaymentType.values()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_confirm) {
            createBooking();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createBooking() {
        // The booking is filled before validation, so every check works on the same object that is
        // passed on.
        Booking booking = new Booking();
        booking.setPickup(pickupView.getValue());
        booking.setDestination(destinationView.getValue());
        booking.setMethodOfPayment((PaymentType) paymentView.getSelectedItem());
        try {
            // The checks run in a fixed order: pickup, then destination, then the policies. Only
            // the first failure is reported.
            if (StringUtilities.isNullOrEmpty(booking.getPickup())) {
                throw new ValidationException.Builder().code(ValidationException.ERROR_B_PICKUP).build();
            }
            if (StringUtilities.isNullOrEmpty(booking.getDestination())) {
                throw new ValidationException.Builder().code(ValidationException.ERROR_B_DROP).build();
            }
            for (BookingCreationPolicy policy : policies) {
                // Each policy may throw and stop the loop, so later policies never run once one
                // fails.
                policy.check(booking);
            }
            // The booking travels as a parameter under EXTRA_BOOKING, the key the details screens
            // read it from.
            getNavigationManager().open(new NavigationToken(BookingDetailsActivity.class)
                    .putParam(BookingRequestFactory.EXTRA_BOOKING, booking));
        } catch (ValidationException e) {
            // Validation errors become an alert, and this screen stays open so the fields can be
            // corrected.
            showDialog(AlertDialogFragment.create(e));
        }
    }
}
