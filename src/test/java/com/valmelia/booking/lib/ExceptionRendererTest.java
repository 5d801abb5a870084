/*
 * Checks how ExceptionRenderer turns booking exceptions into the text a user sees. Each validation
 * code maps to one string resource, some strings take the phone format or a contact phone as
 * argument, and the exception's context picks which entry of the contact_phones array is used.
 * Authentication and payment exceptions get their own fixed texts whatever codes they hold.
 */
package com.valmelia.booking.lib;

import com.valmelia.booking.lib.exception.AuthenticationException;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.exception.PaymentException;
import com.valmelia.booking.lib.exception.ValidationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valmelia.booking.lib.TestSupport.string;
import static com.valmelia.booking.lib.exception.ValidationException.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExceptionRendererTest {
	private final ExceptionRenderer renderer = new ExceptionRenderer();
	/**
	 * Phones are read from the resources so expectations follow the array; the tests use indexes
	 * 0, 1 and 2, so it needs at least three entries.
	 */
	private final String[] phones = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.contact_phones);

	private String render(int code, int context) {
		return renderer.getUiMessage(new ValidationException.Builder().code(code).context(context).build());
	}

	@Test
	public void eachCodeGivesItsText() {
		int[][] texts = {
				{ ERROR_B_PICKUP, R.string.error_pickup }, { ERROR_B_DROP, R.string.error_drop },
				{ ERROR_B_DUPLICATIONS, R.string.error_duplications }, { ERROR_B_NO_INTERNET_CONNECTION, R.string.error_connection },
				{ ERROR_B_CREDIT_CARD_REQUIRED, R.string.message_no_credit_card }, { ERROR_P_NAME, R.string.error_p_name },
				{ ERROR_P_EMAIL, R.string.error_p_email }, { ERROR_P_AC_NUMBER, R.string.error_p_ac_number },
				{ ERROR_P_EMPTY_PHONE, R.string.error_p_empty_phone }, { ERROR_CC_NUMBER, R.string.error_cc_number },
				{ ERROR_CC_EXP_DATE, R.string.error_cc_date }, { ERROR_FAV_DUP_ALIAS, R.string.error_fav_dup_alias },
				{ ERROR_B_NEED_PICKUP_SELECT_TIME, R.string.error_please_select_time }, { 1999, R.string.error_unknown } };
		// Every code is rendered with context 0; 1999 is a code with no text of its own and must
		// fall back to the unknown-error string.
		for (int[] text : texts) {
			assertEquals(string(text[1]), render(text[0], 0));
		}
		String phoneFormat = string(R.string.phone_format);
		assertEquals(string(R.string.error_p_phone, phoneFormat), render(ERROR_P_PHONE, 0));
		assertEquals(string(R.string.error_passenger_phone, phoneFormat), render(ERROR_PASSENGER_PHONE, 0));
		// For the directed-booking text, context 2 expects phones[0], unlike the server errors
		// below, where context 2 gives phones[2].
		assertEquals(string(R.string.error_b_directed, phones[0]), render(ERROR_B_DIRECTED_BOOKING, 2));
		// A plain BookingException carrying no code also gives the unknown-error text.
		assertEquals(string(R.string.error_unknown), renderer.getUiMessage(new BookingException()));
	}

	@Test
	public void serverErrorsNameThePhoneOfTheirContextAndPrivateOnesForNone() {
		for (int code : new int[] { 500, 503 }) {
			// For both 500 and 503, context 0 expects phones[1] and context 2 expects phones[2].
			assertEquals(string(R.string.error_internal_server, phones[1]), render(code, 0));
			assertEquals(string(R.string.error_internal_server, phones[2]), render(code, 2));
		}
	}

	@Test
	public void customMessageWinsWithThePhoneOfItsContext() {
		// The custom message replaces the code's text and is used as a format string, with %1$s
		// filled by the phone of context 2.
		BookingException ex = new ValidationException.Builder().code(ERROR_B_PICKUP).context(2).customErrorMessage("Call %1$s").build();
		assertEquals("Call " + phones[2], renderer.getUiMessage(ex));
	}

	@Test
	public void authenticationAndPaymentFailuresIgnoreTheirCodes() {
		BookingException auth = new AuthenticationException();
		// The added pickup code must not change the result; the exception type alone picks the
		// text.
		auth.getCodes().add(ERROR_B_PICKUP);
		BookingException payment = new PaymentException();
		payment.getCodes().add(ERROR_B_PICKUP);
		assertEquals(string(R.string.error_unauthorized), renderer.getUiMessage(auth));
		assertEquals(string(R.string.error_paypal_integration), renderer.getUiMessage(payment));
	}
}
