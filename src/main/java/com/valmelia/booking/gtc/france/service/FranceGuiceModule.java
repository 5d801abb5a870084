/*
 * Wires the France variant into Guice. Base fragment and price-strategy types are bound to their
 * Dc or Gtc implementations, and four activity slots are filled by string key through
 * GuiceIntegrationModule.bindActivity. Two booking creation policies are contributed to a set
 * binding, and a provider supplies a fixed list of accepted card types. The PayPal processor is
 * registered with PaymentProcessorFactory as a static side effect, not as a binding, so it takes
 * effect whenever the injector runs configure.
 */
package com.valmelia.booking.gtc.france.service;

import com.google.inject.Binder;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.multibindings.Multibinder;
import com.valmelia.booking.lib.activities.BookingDetailsBase;
import com.valmelia.booking.lib.activities.DcBookingDetailsActivity;
import com.valmelia.booking.lib.activities.DcBookingDetailsWithMapActivity;
import com.valmelia.booking.lib.activities.DcCreateBookingActivity;
import com.valmelia.booking.lib.activities.DcEditCreditCardDetailsActivity;
import com.valmelia.booking.lib.decorators.booking.BookingCreationPolicy;
import com.valmelia.booking.lib.decorators.booking.CreditCardPolicy;
import com.valmelia.booking.lib.decorators.booking.UncompletedBookingsPolicy;
import com.valmelia.booking.lib.decorators.payment.PaymentProcessorFactory;
import com.valmelia.booking.lib.decorators.payment.PaypalPaymentProcessor;
import com.valmelia.booking.lib.fragments.BookingsFragment;
import com.valmelia.booking.lib.fragments.DcBookingsFragment;
import com.valmelia.booking.lib.fragments.DcInfoFragment;
import com.valmelia.booking.lib.fragments.DcProfilesFragment;
import com.valmelia.booking.lib.fragments.InfoFragment;
import com.valmelia.booking.lib.fragments.ProfilesFragment;
import com.valmelia.booking.lib.model.CreditCardType;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.services.GuiceIntegrationModule;

import java.util.Arrays;
import java.util.List;

public class FranceGuiceModule implements com.google.inject.Module {

    @Override
    public void configure(Binder binder) {
        // Anything injected as InfoFragment receives a DcInfoFragment; the next three lines follow
        // the same pattern for their types.
        binder.bind(InfoFragment.class).to(DcInfoFragment.class);
        binder.bind(BookingsFragment.class).to(DcBookingsFragment.class);
        binder.bind(ProfilesFragment.class).to(DcProfilesFragment.class);
        binder.bind(BookingDetailsBase.PopulatePriceStrategy.class).to(
                BookingDetailsBase.GtcPopulatePriceStrategy.class);

        // Each call pairs a string key with a Dc activity class.
        GuiceIntegrationModule.bindActivity(binder, "edit_credit_card_details_activity",
                DcEditCreditCardDetailsActivity.class);
        GuiceIntegrationModule.bindActivity(binder, "booking_details_activity",
                DcBookingDetailsActivity.class);
        GuiceIntegrationModule.bindActivity(binder, "booking_details_with_map_activity",
                DcBookingDetailsWithMapActivity.class);
        GuiceIntegrationModule.bindActivity(binder, "create_booking_activity",
                DcCreateBookingActivity.class);

        // Injecting Set<BookingCreationPolicy> yields both policies below; other modules may add
        // more to the same set.
        Multibinder<BookingCreationPolicy> multiBinder = Multibinder.newSetBinder(binder,
                BookingCreationPolicy.class);
        multiBinder.addBinding().to(CreditCardPolicy.class);
        multiBinder.addBinding().to(UncompletedBookingsPolicy.class);

        // An anonymous Key subclass is needed to capture the generic type List<CreditCardType>,
        // which a class literal cannot express.
        binder.bind(new Key<List<CreditCardType>>() {}).toProvider(new Provider<List<CreditCardType>>() {

            @Override
            public List<CreditCardType> get() {
                // The provider is unscoped, so every injection gets a new list; Arrays.asList
                // makes it fixed-size, so add or remove fails while set works.
                return Arrays.asList(CreditCardType.AMEX, CreditCardType.MASTERCARD,
                        CreditCardType.VISA_DELTA);
            }
        });

        // This is what lets PaymentProcessorFactory.getPaymentProcessor(PaymentType.PAYPAL)
        // produce a PaypalPaymentProcessor in the booking details screen.
        PaymentProcessorFactory.register(PaymentType.PAYPAL, PaypalPaymentProcessor.class);
    }
}
