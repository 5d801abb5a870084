/*
 * Robolectric tests of saved cards, the card form, business and private registration, login and
 * the pre-registration rules, run against the stub booking server. Short helpers open an activity
 * with field values, press the confirm item, wait for an alert or the next started activity, and
 * print the stored cards as one string, so each state is checked in a single assertion.
 */
package com.valmelia.booking.lib;

import android.app.*;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Spinner;

import com.valmelia.booking.lib.activities.*;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.*;
import com.valmelia.booking.lib.services.*;
import com.valmelia.booking.lib.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;

import stubs.BookingServer;

import static com.valmelia.booking.lib.R.id.*;
import static com.valmelia.booking.lib.R.string.*;
import static com.valmelia.booking.lib.TestSupport.*;
import static com.valmelia.booking.lib.exception.ValidationException.*;
import static com.valmelia.booking.lib.model.Profile.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Two card numbers the card form accepts; the tests reuse them to build matching and distinct
	 * cards.
	 */
	static final String V = "4111111111111111", M = "5555555555554444";
	/**
	 * Field order of the card form; open() fills the values in this order.
	 */
	static final int[] CARD = { epv_card_number, epv_card_holder, epv_card_expiry, epv_card_cvv };

	static CreditCard card(String n, String h, String r) {
		CreditCard c = new CreditCard();
		c.setNumber(n);
		c.setHolder(h);
		c.setRemoteId(r);
		return c;
	}

	/**
	 * Values go to the ids by index; fewer values leave the remaining fields as they are.
	 */
	static Activity open(Class<? extends Activity> c, Intent in, int[] ids, String... v) {
		Activity a = Robolectric.buildActivity(c, in).setup().get();
		for (int i = 0; i < v.length; i++) set(a, ids[i], v[i]);
		return a;
	}

	static Intent mode(int m) {
		return new Intent().putExtra("mode_key", m);
	}

	/**
	 * Packs visibilities into bits, the first id highest: GONE is 8, so /8 gives 1 only for GONE
	 * (INVISIBLE 4 gives 0). With three ids, only the last gone gives 0*4+0*2+1 = 1; the first two
	 * gone give 6.
	 */
	static int gone(Activity a, int... ids) {
		int n = 0;
		for (int id : ids) n = n * 2 + a.findViewById(id).getVisibility() / 8;
		return n;
	}

	static void ok(Activity a) {
		shadowOf(a).clickMenuItem(R.id.menu_confirm);
	}

	/**
	 * Polls until the latest alert shows the formatted string, so replies that arrive later are
	 * waited for.
	 */
	static void see(int id, Object... args) throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && string(id, args).equals(shadowOf(d).getMessage().toString());
		});
	}

	static Intent next(Activity a, Class<?> c, int mode) throws Exception {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Class name and mode are compared as one string, such as ...LoginActivity2; a missing
		// mode reads as 0. getNextStartedActivity consumes the intent.
		assertEquals(c.getName() + mode, i.getComponent().getClassName() + i.getIntExtra("mode_key", 0));
		return i;
	}

	static void label(Activity a, int label, boolean on) {
		MenuItem item = menu(a).findItem(R.id.menu_confirm);
		// The confirm item's icon carries the button text; the item must also be enabled or
		// disabled as expected.
		assertEquals(string(label), ((LabeledDrawable) item.getIcon()).getText());
		assertEquals(on, item.isEnabled());
	}

	static Intent success(Activity a, Class<?> c, int mode) throws Exception {
		see(registration_succeed);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return next(a, c, mode);
	}

	/**
	 * One record per stored card, fields separated by spaces and each record ending in ';'; the
	 * result is empty when the account has none.
	 */
	static String cards() {
		String s = "";
		for (CreditCard c : inject(CreditCardManager.class).getCreditCards())
			s += c.getNumber() + " " + c.getHolder() + " " + c.getRemoteId() + " " + c.getAccountId() + " " + c.getExpiry() + " " + c.getType() + ";";
		return s;
	}

	@Test
	public void savedCardsBelongToTheirAccount() throws Exception {
		server();
		CreditCardManager m = inject(CreditCardManager.class);
		login(PRIVATE);
		m.saveCreditCard(card(V, "A", "R1"));
		// The same number for the same account updates the stored card: holder A becomes B and
		// remote id R1 stays, so the expected string has one V record. Saving null adds nothing.
		m.saveCreditCard(card(V, "B", null));
		m.saveCreditCard(null);
		m.saveCreditCard(card(M, "C", "R2"));
		assertEquals(V + " B R1 1 null null;" + M + " C R2 1 null null;", cards());
		login(BUSINESS);
		// After switching to BUSINESS (account 2), the private cards are not listed.
		assertEquals("", cards());
		m.saveCreditCard(card(V, "D", null));
		// The private card's remote id R2 is found while BUSINESS is logged in; R9 matches
		// nothing.
		assertTrue(m.isCardExists(card(V, "", "R2")));
		assertFalse(m.isCardExists(card(V, "", "R9")));
		// Dropping the PRIVATE cards removes R2 and leaves only D on account 2.
		m.cleanCreditCards(PRIVATE);
		assertFalse(m.isCardExists(card(V, "", "R2")));
		assertEquals(V + " D null 2 null null;", cards());
	}

	@Test
	public void cardFormSavesForTheAccount() throws Exception {
		server();
		login(BUSINESS);
		// The spaced number is stored without spaces and " Ann " as Ann; spinner position 1 gives
		// MASTERCARD.
		Activity a = open(DcEditCreditCardDetailsActivity.class, null, CARD, "5555 5555 5555 4444", " Ann ", "12/99", "123");
		((Spinner) a.findViewById(sp_card_type)).setSelection(1);
		ok(a);
		assertTrue(a.isFinishing());
		assertEquals(M + " Ann null 2 12/99 MASTERCARD;", cards());
		CreditCard c = inject(CreditCardManager.class).getCreditCards().get(0);
		// Reopened with the saved card, the number is prefilled, and saving replaces the record
		// rather than adding one.
		a = open(DcEditCreditCardDetailsActivity.class, new Intent().putExtra("com.magenta.booking.android.extra.credit_card", c),
				new int[] { epv_card_holder, epv_card_cvv }, "Bob", "1234");
		assertEquals(M, ((EditablePairView) a.findViewById(epv_card_number)).getValue());
		ok(a);
		assertEquals(M + " Bob null 2 12/99 MASTERCARD;", cards());
	}

	@Test
	public void cardFormShowsTheFirstFailedCheck() throws Exception {
		server();
		login(PRIVATE);
		// Each row holds the expected error, then values in CARD order; the loop pads the rest
		// with empty strings. { error_cc_date, V, "A", "13/30" } passes the number and holder and
		// stops at month 13.
		Object[][] rows = { { error_cc_number, "4111111111111112" }, { error_cc_number, "0000000000", "A" },
				{ error_cc_holder, V, " " }, { error_cc_date, V, "A", "13/30" },
				{ error_cc_date, V, "A", "01/20" }, { error_cc_cvv, V, "A", "12/99", "12" },
				{ error_cc_cvv, V, "A", "12/99", "12345" } };
		for (Object[] r : rows) {
			String[] v = { "", "", "", "" };
			System.arraycopy(r, 1, v, 0, r.length - 1);
			Activity a = open(DcEditCreditCardDetailsActivity.class, null, CARD, v);
			ok(a);
			see((Integer) r[0]);
		}
		assertEquals("", cards());
	}

	@Test
	public void businessRegistration() throws Exception {
		BookingServer s = server();
		String e = "b" + System.nanoTime() + "@cabs.example", bad = e.replace("@", "");
		int[] ids = { epv_account_no, epv_name, epv_email };
		Activity a = open(RegistryActivity.class, mode(2), ids, "AC1", "Bea");
		// 1 means only the private hint is gone (bits: account row, business hint, private hint).
		assertEquals(1, gone(a, ll_account_no, tv_business_account_hint, tv_private_account_hint));
		// The register item stays disabled until the email field has text, even text that fails
		// the check.
		label(a, menu_register, false);
		set(a, epv_email, bad);
		label(a, menu_register, true);
		ok(a);
		see(error_p_email);
		set(a, epv_email, e);
		ok(a);
		// Success returns to login in business mode 2 with a fresh task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, success(a, LoginActivity.class, 2).getFlags());
		assertEquals("EVENT_REGISTER_USER", ShadowLog.getLogsForTag("Event").get(0).msg);
		assertNotNull(s.passwordOf(e));
		assertNull(s.passwordOf(bad));
	}

	@Test
	public void privateRegistration() throws Exception {
		BookingServer s = server();
		String p = String.format("07%08d", System.nanoTime() % 100000000);
		int[] ids = { epv_name, epv_phone };
		Activity a = open(RegistryActivity.class, mode(1), ids, "Pia");
		// 6 is binary 110: the account row and the business hint are gone, and the private hint is
		// shown.
		assertEquals(6, gone(a, ll_account_no, tv_business_account_hint, tv_private_account_hint));
		label(a, menu_continue, false);
		set(a, epv_phone, p);
		label(a, menu_continue, true);
		ok(a);
		Intent i = next(a, CreditCardRegistrationActivity.class, 0);
		assertEquals(p, i.<UserDetails>getParcelableExtra("register_details").getAuthenticationInfo().getLogin());
		Activity c = open(CreditCardRegistrationActivity.class, i, CARD, V, "Pia", "12/99", "123");
		ok(c);
		success(c, LoginActivity.class, 1);
		assertEquals("EVENT_REGISTER_USER", ShadowLog.getLogsForTag("Event").get(0).msg);
		assertNotNull(s.passwordOf(p));
		ok(a);
		// Confirming the first form again shows error_p_phone, filled with the phone_format text.
		see(error_p_phone, string(phone_format));
		// This base URL makes the request fail, so the dialog shows error_connection.
		System.setProperty(Configuration.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
		ok(open(RegistryActivity.class, mode(1), ids, "Pia", "0" + p));
		see(error_connection);
		server();
	}

	@Test
	public void loginWithThePrintedPassword() throws Exception {
		server();
		AuthenticationInfo p = login(PRIVATE).getAuthenticationInfo(), b = login(BUSINESS).getAuthenticationInfo();
		for (AuthenticationInfo u : new AuthenticationInfo[] { p, b }) {
			int mode = u.getProfile().code(), id = mode == 1 ? epv_phone : epv_email;
			Activity a = open(LoginActivity.class, mode(mode), new int[] { id, epv_password }, u.getLogin(), u.getPassword());
			// gone equals the mode: 1 (01) hides the email field for private, and 2 (10) hides the
			// phone field for business.
			assertEquals(mode, gone(a, epv_phone, epv_email));
			ok(a);
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next(a, HomeActivity.class, 0).getFlags());
			UserDetails now = inject(LoginManager.class).getCurrentUser();
			assertEquals(u.getProfile() + u.getLogin(), now.getProfile() + now.getAuthenticationInfo().getLogin());
		}
		// A wrong password for the business login gives error_unauthorized.
		ok(open(LoginActivity.class, mode(2), new int[] { epv_email, epv_password }, b.getLogin(), "x"));
		see(error_unauthorized);
	}

	@Test
	public void registrationRules() throws Exception {
		// Each row is profile, name, phone, email, account number, expected code. BUSINESS with
		// email a@b fails the address pattern, so ERROR_P_EMAIL comes before the account number is
		// checked.
		Object[][] rows = { { PRIVATE, "", "0612345678", null, null, ERROR_P_NAME },
				{ PRIVATE, "A", "", null, null, ERROR_P_EMPTY_PHONE }, { PRIVATE, "A", "call me", null, null, ERROR_P_PHONE },
				{ BUSINESS, "A", null, "a@b", "AC", ERROR_P_EMAIL }, { BUSINESS, "A", null, null, "AC", ERROR_P_EMAIL },
				{ BUSINESS, "A", null, "a@b.fr", "", ERROR_P_AC_NUMBER } };
		for (Object[] r : rows) {
			UserDetails u = new UserDetails();
			u.setAuthenticationInfo(new AuthenticationInfo());
			u.getAuthenticationInfo().setProfile((Profile) r[0]);
			u.getAuthenticationInfo().setAccountNumber((String) r[4]);
			u.setName((String) r[1]);
			u.setPhone((String) r[2]);
			u.setEmail((String) r[3]);
			int code = 0;
			try {
				inject(LoginManager.class).preregistrationValidation(u);
			} catch (ValidationException x) {
				code = x.getCodes().get(0);
			}
			assertEquals(r[5], code);
		}
	}
}
