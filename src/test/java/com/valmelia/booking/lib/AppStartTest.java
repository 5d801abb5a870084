/*
 * Checks, under Robolectric, how the app starts for the France market: the configuration and
 * default locale it sets up, which concrete classes the Guice and RoboGuice bindings hand out, and
 * which screen class a navigation token actually opens. The first test reads state straight from
 * singletons and the injector. The second drives the NavigationManager of a live AuthActivity and
 * inspects the intents Robolectric records instead of launching them.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.valmelia.booking.lib.activities.*;
import com.valmelia.booking.lib.decorators.booking.BookingCreationPolicy;
import com.valmelia.booking.lib.decorators.booking.CreditCardPolicy;
import com.valmelia.booking.lib.decorators.booking.UncompletedBookingsPolicy;
import com.valmelia.booking.lib.decorators.payment.PaymentProcessorFactory;
import com.valmelia.booking.lib.decorators.payment.PaypalPaymentProcessor;
import com.valmelia.booking.lib.fragments.*;
import com.valmelia.booking.lib.model.CreditCardType;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.utils.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.FranceFormatUtilities;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import roboguice.RoboGuice;

import static com.valmelia.booking.lib.TestSupport.inject;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void franceApplicationSetsUpTheMarket() {
		// Removes the base-URL property that TestSupport.server() sets for other tests in the same
		// JVM, so the expected value below is the configured URL, not the local server's.
		System.clearProperty(Configuration.BASE_URL_PROPERTY);
		Configuration configuration = Configuration.getInstance();
		assertEquals("https://online-fr.cabs.example/booking-ws/services/", configuration.getBaseUrl());
		assertTrue(configuration.getBooleanProperty("property_credit_card_required"));
		assertNotNull(configuration.getStringProperty("property_paypal_privacy_policy"));
		assertEquals(Locale.FRANCE, Locale.getDefault());
		assertTrue(FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities() instanceof FranceFormatUtilities);

		// Each inject() asks the app's Injector for a base type and checks that it is bound to its
		// Dc subclass; comparing getClass() exactly means a further subclass would fail too.
		assertEquals(DcInfoFragment.class, inject(InfoFragment.class).getClass());
		assertEquals(DcBookingsFragment.class, inject(BookingsFragment.class).getClass());
		assertEquals(DcProfilesFragment.class, inject(ProfilesFragment.class).getClass());
		assertEquals(BookingDetailsBase.GtcPopulatePriceStrategy.class,
				inject(BookingDetailsBase.PopulatePriceStrategy.class).getClass());
		// Generic bindings can only be looked up through a Key over a TypeLiteral, because erasure
		// leaves no Class object for List<CreditCardType>; the anonymous subclass captures the
		// type argument.
		com.google.inject.Injector injector = RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication());
		// List equality is positional, so the order of the bound card types is part of the check.
		assertEquals(Arrays.asList(CreditCardType.AMEX, CreditCardType.MASTERCARD, CreditCardType.VISA_DELTA),
				injector.getInstance(Key.get(new TypeLiteral<List<CreditCardType>>() {})));
		// The injected policies are compared as a set of classes, so their iteration order does
		// not matter, but any extra or missing policy fails.
		Set<Class<?>> policies = new HashSet<>();
		for (BookingCreationPolicy policy : injector.getInstance(Key.get(new TypeLiteral<Set<BookingCreationPolicy>>() {}))) {
			policies.add(policy.getClass());
		}
		assertEquals(new HashSet<>(Arrays.asList(CreditCardPolicy.class, UncompletedBookingsPolicy.class)), policies);
		assertTrue(new PaymentProcessorFactory().getPaymentProcessor(PaymentType.PAYPAL) instanceof PaypalPaymentProcessor);
	}

	@Test
	public void navigationOpensTheMarketsScreenWithTheTokensExtras() {
		BaseActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
		// Each row pairs the screen a token names with the class that must actually start; the
		// LoginActivity row checks that a screen with no market subclass starts as itself.
		Class<?>[][] screens = {
				{ BookingDetailsActivity.class, DcBookingDetailsActivity.class },
				{ CreateBookingActivity.class, DcCreateBookingActivity.class },
				{ EditCreditCardDetailsActivity.class, DcEditCreditCardDetailsActivity.class },
				{ BookingDetailsWithMapActivity.class, DcBookingDetailsWithMapActivity.class },
				{ LoginActivity.class, LoginActivity.class } };
		for (Class<?>[] screen : screens) {
			// asSubclass turns the row's Class<?> into the Class<? extends Activity> the token
			// expects, and would throw for a non-activity entry.
			activity.getNavigationManager().open(new NavigationToken(screen[0].asSubclass(Activity.class)).putParam("n", 7));
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent of its own open() call.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screen[1].getName(), intent.getComponent().getClassName());
			// With getIntExtra's default of 0, a missing extra fails rather than matching 7.
			assertEquals(7, intent.getIntExtra("n", 0));
		}
	}
}
