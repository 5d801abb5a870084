package com.valmelia.booking.lib.services;

import android.app.Activity;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.valmelia.booking.lib.decorators.booking.BookingCreationPolicy;
import com.valmelia.booking.lib.decorators.payment.CreditCardPaymentProcessor;
import com.valmelia.booking.lib.decorators.payment.PaymentProcessorFactory;
import com.valmelia.booking.lib.model.PaymentType;

/**
 * Base bindings of the application; a market's module overrides them.
 */
public class GuiceIntegrationModule extends AbstractModule {

    /**
     * Type of the activity overrides, each bound under the name the navigation looks it up by.
     */
    public static final TypeLiteral<Class<? extends Activity>> ACTIVITY_OVERRIDE = new TypeLiteral<Class<? extends Activity>>() {};

    @Override
    protected void configure() {
        // The set always exists, so booking creation can inject it when a market adds no policy.
        Multibinder.newSetBinder(binder(), BookingCreationPolicy.class);

        PaymentProcessorFactory.register(PaymentType.CREDIT_CARD, CreditCardPaymentProcessor.class);
    }

    /**
     * Makes the navigation open activityClass for every token whose activity has this snake_case name.
     */
    public static void bindActivity(Binder binder, String name, Class<? extends Activity> activityClass) {
        binder.bind(ACTIVITY_OVERRIDE).annotatedWith(Names.named(name)).toInstance(activityClass);
    }
}
