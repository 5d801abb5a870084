/*
 * Drives booking creation and the booking details screens end to end against the local
 * BookingServer, with a newly registered private user logged in before each test. The static
 * helpers build a screen from a Booking extra, confirm through the menu, and then read either the
 * next started intent or the newest alert. await() runs the main looper so server answers and
 * loaders arrive before a check. Expected texts come from the app's string resources, so wording
 * changes do not break the assertions.
 */
package com.valmelia.booking.lib;

import android.app.*;
import android.content.*;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.*;
import com.valmelia.booking.lib.activities.*;
import com.valmelia.booking.lib.model.*;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.store.database.*;
import com.valmelia.booking.lib.view.EditablePairView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import static android.app.AlertDialog.*;
import static com.valmelia.booking.lib.R.id.*;
import static com.valmelia.booking.lib.TestSupport.*;
import static com.valmelia.booking.lib.model.PaymentType.*;
import static com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest {
	static final Class<DcBookingDetailsActivity> DC = DcBookingDetailsActivity.class;
	/**
	 * DETAILS is what create() returns on success: the details class name followed by the Booking
	 * extra's string form, which these tests expect to read pickup, arrow and destination.
	 */
	static final String GN = "Gare du Nord", TE = "Tour Eiffel", REIMS = "Cathedrale de Reims", CARD = "5555555555554444",
			DETAILS = DC.getName() + GN + " → " + TE;

	@Before
	public void up() throws Exception { server(); login(Profile.PRIVATE); }

	static Booking booking(String from, String to, PaymentType m) {
		Booking b = new Booking();
		b.setPickup(from);
		b.setDestination(to);
		b.setMethodOfPayment(m);
		return b;
	}

	static <T extends Activity> ActivityController<T> open(Class<T> c, String from, String to, PaymentType m) {
		// Clears the recorded dialogs so alert() waits for one raised by this screen instead of
		// returning an older one.
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)
				.putExtra(EXTRA_BOOKING, booking(from, to, m))).setup();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// A null intent is allowed for screens started without extras; otherwise the intent must
		// name this class, which catches a flow that started some other screen.
		assertTrue(i == null || c.getName().equals(i.getComponent().getClassName()));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static void ok(Activity a) { shadowOf(a).clickMenuItem(menu_confirm); }

	// The screen opened with its booking, else the alert's text.
	static String create(Activity a) throws Exception {
		ok(a);
		// await(() -> true) still idles the looper once, letting the confirm action's work run
		// before the started-intent queue is read.
		await(() -> true);
		Intent i = shadowOf(a).getNextStartedActivity();
		// When no screen started, the confirm is taken to have raised an alert; alertMessage()
		// then waits up to the await timeout and fails the test if none appears.
		return i != null ? i.getComponent().getClassName() + i.getParcelableExtra(EXTRA_BOOKING) : alertMessage();
	}

	static Intent started(Activity a) throws Exception {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void home(Activity a) throws Exception {
		Intent i = started(a);
		// Class name and flags are joined into one string so a single assertion checks that home
		// opened with exactly FLAG_ACTIVITY_CLEAR_TOP; any further flag changes the number and
		// fails.
		assertEquals(HomeActivity.class.getName() + Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getComponent().getClassName() + i.getFlags());
	}

	static void priced(Activity a) throws Exception { await(() -> text(a, tv_price).length() > 0); }

	static void click(int button) throws Exception {
		alert().getButton(button).performClick();
		await(() -> true);
	}

	static BookingDao dao() throws Exception { return inject(BookingDataBaseHelper.class).getDao(Booking.class); }

	@Test
	public void create() throws Exception {
		var a = start(DcCreateBookingActivity.class, null);
		// The form is checked in order: no pickup gives the pickup error, a pickup without
		// destination gives the drop error, and only both open the details screen.
		assertEquals(string(R.string.error_pickup), create(a));
		set(a, epv_pickup, GN);
		assertEquals(string(R.string.error_drop), create(a));
		set(a, epv_destination, TE);
		assertEquals(DETAILS, create(a));
	}

	@Test
	public void policies() throws Exception {
		var a = start(DcCreateBookingActivity.class, null);
		set(a, epv_pickup, GN);
		set(a, epv_destination, TE);
		((Spinner) a.findViewById(sp_payment)).setSelection(CREDIT_CARD.ordinal());
		// With credit card chosen and no saved card the creation policy refuses; saving one card
		// through CreditCardManager is enough for the next confirm to pass.
		assertEquals(string(R.string.message_no_credit_card), create(a));
		var card = new CreditCard();
		card.setNumber(CARD);
		inject(CreditCardManager.class).saveCreditCard(card);
		assertEquals(DETAILS, create(a));
		// A stored booking with the same pickup and destination counts as a duplicate while not
		// completed, even though it is paid in cash; marked completed, it no longer blocks.
		var stored = booking(GN, TE, CASH);
		stored.setStatus("CONFIRMED");
		dao().create(stored);
		assertEquals(string(R.string.error_duplications), create(a));
		stored.setStatus(Booking.STATUS_COMPLETED);
		dao().update(stored);
		assertEquals(DETAILS, create(a));
	}

	@Test
	public void dcDetails() throws Exception {
		var a = open(DC, GN, TE, CASH).get();
		priced(a);
		// The price is checked only for its shape, comma decimals and a euro sign; the value
		// itself comes from the server's distance formula.
		assertTrue((text(a, tv_pickup) + text(a, tv_destination) + text(a, tv_price)).matches(GN + TE + "\\d+,\\d\\d €"));
		assertEquals(1, menu(a).size());
		int[] n = { 0 };
		// Counts ACTION_BOOKINGS_UPDATED broadcasts; the one-element array lets the anonymous
		// receiver change the count.
		LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { n[0]++; }
		}, new IntentFilter(ACTION_BOOKINGS_UPDATED));
		ok(a);
		home(a);
		// await stops at the first check that holds, so this proves one update arrived but would
		// not notice a second one after it.
		await(() -> n[0] == 1);
		var b = dao().queryForAll().get(0);
		// The stored booking carries the remote id the server assigned, which the local
		// BookingServer builds as B followed by a counter.
		assertTrue(b.getRemoteId().startsWith("B"));
		assertEquals("EVENT_CREATE_BOOKING", ShadowLog.getLogsForTag("Event").get(0).msg);
		var i = new Intent(a, DC).putExtra("_id", b.getLocalId());
		// The pickup in the extra is changed to ? while the _id extra names the stored row, so the
		// screen passes only if it shows the stored pickup.
		b.setPickup("?");
		var d = start(DC, i.putExtra(EXTRA_BOOKING, b));
		await(() -> text(d, tv_pickup).equals(GN));
	}

	@Test
	public void preview() throws Exception {
		// Runs once per profile with the plain BookingDetailsActivity: the price must survive
		// recreate(), and confirming logs one Event entry for a private user and none for a
		// business one.
		for (Profile p : Profile.values()) {
			login(p);
			// Clearing the log keeps the Event count to this pass of the loop.
			ShadowLog.clear();
			var c = open(BookingDetailsActivity.class, GN, TE, CASH);
			priced(c.get());
			var price = text(c.get(), tv_price);
			c.recreate();
			assertEquals(price, text(c.get(), tv_price));
			ok(c.get());
			home(c.get());
			assertEquals(p == Profile.PRIVATE ? 1 : 0, ShadowLog.getLogsForTag("Event").size());
		}
	}

	@Test
	public void serverBranches() throws Exception {
		// A pickup the server does not know gives the pickup error, and after recreation the
		// screen offers no menu items.
		var u = open(DC, "?", TE, CASH);
		assertEquals(string(R.string.error_pickup), alertMessage());
		u.recreate();
		assertEquals(0, menu(u.get()).size());

		// This trip is about 129 km, so the server's fare of 4.00 + 1.60 per km comes to about
		// 210, above its cash limit of 100; it answers with credit card and a warning, and the
		// positive button accepts it without closing the screen.
		var a = open(DC, GN, REIMS, CASH).get();
		priced(a);
		assertEquals(CREDIT_CARD, a.getCurrentBooking().getMethodOfPayment());
		click(BUTTON_POSITIVE);
		assertFalse(a.isFinishing());
		ok(a);
		// With no saved card the first item of the choice leads to the new-card screen with no
		// card extra; once a card is saved, the same first item leads to the existing-card screen
		// prefilled with it.
		shadowOf(alert()).clickOnItem(0);
		var i = started(a);
		assertNull(i.getParcelableExtra(EXTRA_CREDIT_CARD));
		var f = start(BookingWithNewCreditCardActivity.class, i);
		set(f, epv_card_number, CARD);
		set(f, epv_card_holder, "A B");
		set(f, epv_card_expiry, "12/39");
		set(f, epv_card_cvv, "123");
		ok(f);
		home(f);
		ok(a);
		shadowOf(alert()).clickOnItem(0);
		var e = start(BookingWithExistedCreditCardActivity.class, started(a));
		assertEquals(CARD, ((EditablePairView) e.findViewById(epv_card_number)).getValue());

		var p = open(BookingDetailsActivity.class, GN, REIMS, CASH).get();
		// Declining the warning with the negative button finishes the preview screen and leaves
		// its booking unpriced.
		click(BUTTON_NEGATIVE);
		assertTrue(p.isFinishing() && !p.getCurrentBooking().isPriced());

		var y = open(DC, GN, TE, PAYPAL).get();
		priced(y);
		var app = shadowOf(RuntimeEnvironment.getApplication());
		// checkActivities(true) makes Robolectric refuse to start activities nothing resolves, so
		// the payment screen cannot open and the integration error shows; turning it off lets the
		// payment intent through.
		app.checkActivities(true);
		ok(y);
		assertEquals(string(R.string.error_paypal_integration), alertMessage());
		app.checkActivities(false);
		ok(y);
		var pay = started(y);
		// The intent carries the credentials the server returned for a PAYPAL price, which begin
		// with PAY-.
		assertTrue(pay.getStringExtra("paypal_credentials").startsWith("PAY-"));
		// Feeding RESULT_OK back to the screen is what completes the payment and sends it home.
		shadowOf(y).receiveResult(pay, Activity.RESULT_OK, null);
		home(y);
		// Two stored bookings are expected, matching the two confirms above that ended on the home
		// screen.
		assertEquals(2, dao().countOf());
	}
}
