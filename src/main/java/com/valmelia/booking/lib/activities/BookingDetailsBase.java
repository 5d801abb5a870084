package com.valmelia.booking.lib.activities;

import android.widget.TextView;

import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.utils.FormatUtilitiesFactory;

/**
 * Base of the screens that show a booking.
 */
public class BookingDetailsBase extends BaseActivity {

    @Inject
    private PopulatePriceStrategy populatePriceStrategy;

    protected void populateBooking(Booking booking) {
        ((TextView) findViewById(R.id.tv_pickup)).setText(booking.getPickup());
        ((TextView) findViewById(R.id.tv_destination)).setText(booking.getDestination());
        populatePriceStrategy.populatePrice((TextView) findViewById(R.id.tv_price), booking);
    }

    /**
     * Fills the price view: the formatted price, or nothing while unpriced.
     */
    public static class PopulatePriceStrategy {
        public void populatePrice(TextView priceView, Booking booking) {
            priceView.setText(booking.isPriced()
                    ? FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatPrice(booking.getPrice()) : "");
        }
    }

    /**
     * The price strategy of the GTC markets.
     */
    public static class GtcPopulatePriceStrategy extends PopulatePriceStrategy {
    }
}
