/*
 * Turns a BookingException into the text shown to the user. getUiMessage prefers the exception's
 * own custom message, passed with the exception context through FormatUtilities so a phone number
 * can be worked in. Without one, getUiMessageByCode picks a string resource by exception subtype
 * first, and then by the first entry of the code list. Strings come from a FormatUtilities
 * instance taken from the default factory when the renderer is built. The properties provider is
 * fetched from the Injector only when a phone-validation code first needs it.
 */
package com.valmelia.booking.lib.exception;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.utils.FormatUtilities;
import com.valmelia.booking.lib.utils.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;

import java.net.HttpURLConnection;

public class ExceptionRenderer {

	/**
	 * Starts null and is filled on first use by getPropertiesProvider, so call sites go through
	 * that getter rather than this field.
	 */
	private BookingPropertiesProvider propertiesProvider;
	private FormatUtilities formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();

	/**
	 * A custom message counts only when it is neither null nor empty; otherwise the code-based
	 * lookup decides the text.
	 */
	public String getUiMessage(BookingException ex) {
		String customErrorMessage = ex.getCustomErrorMessage();
		return !StringUtilities.isNullOrEmpty(customErrorMessage) ? formatUtilities.getMessageWithPhone(customErrorMessage, ex.getContext()) : getUiMessageByCode(ex);
	}

	/**
	 * Subtype checks come before the code list, so an AuthenticationException or PaymentException
	 * gets its fixed message whatever codes it carries. A null or empty code list falls back to
	 * the unknown-error text.
	 */
	protected String getUiMessageByCode(BookingException ex) {
		String retVal;
		if (ex instanceof AuthenticationException) {
			retVal = getString(R.string.error_unauthorized);
		} else if (ex instanceof PaymentException) {
			retVal = getString(R.string.error_paypal_integration);
		} else if (Utilities.isNullOrEmpty(ex.getCodes())) {
			retVal = getString(R.string.error_unknown);
		}
		else {
			// Special ids for API errors
			switch (ex.getCodes().get(0)) {
			case ValidationException.ERROR_B_PICKUP: {
				retVal = getString(R.string.error_pickup);
				break;
			}
			case ValidationException.ERROR_B_DROP: {
				retVal = getString(R.string.error_drop);
				break;
			}
			case ValidationException.ERROR_B_DUPLICATIONS: {
				retVal = getString(R.string.error_duplications);
				break;
			}
			case ValidationException.ERROR_B_NO_INTERNET_CONNECTION: {
				retVal = getString(R.string.error_connection);
				break;
			}
			case ValidationException.ERROR_B_CREDIT_CARD_REQUIRED: {
				retVal = getString(R.string.message_no_credit_card);
				break;
			}
			case ValidationException.ERROR_B_PICKUP_TIME: {
				retVal = getString(R.string.error_pickup_time);
				break;
			}
			case ValidationException.ERROR_PASSENGER_EMAIL: {
				retVal = getString(R.string.error_passenger_email);
				break;
			}
			case ValidationException.ERROR_PASSENGER_PHONE: {
				// The localized text is handed to the properties provider, which returns the final
				// wording for invalid phone numbers.
				retVal = getPropertiesProvider().getInvalidPhoneMsg(getString(R.string.error_passenger_phone));
				break;
			}
			case ValidationException.ERROR_PASSENGER_NAME: {
				retVal = getString(R.string.error_passenger_name);
				break;
			}
			case ValidationException.ERROR_REMIND_PHONE: {
				// ERROR_REMIND_PHONE and ERROR_P_PHONE render the same resource through the same
				// provider call.
				retVal = getPropertiesProvider().getInvalidPhoneMsg(getString(R.string.error_p_phone));
				break;
			}
			case ValidationException.ERROR_REMIND_CODE: {
				retVal = getString(R.string.error_remind_code);
				break;
			}
			case ValidationException.ERROR_P_PHONE: {
				retVal = getPropertiesProvider().getInvalidPhoneMsg(getString(R.string.error_p_phone));
				break;
			}
			case ValidationException.ERROR_P_NAME: {
				retVal = getString(R.string.error_p_name);
				break;
			}
			case ValidationException.ERROR_P_EMAIL: {
				retVal = getString(R.string.error_p_email);
				break;
			}
			case ValidationException.ERROR_P_AC_NUMBER: {
				retVal = getString(R.string.error_p_ac_number);
				break;
			}
			case ValidationException.ERROR_P_EMPTY_PASSWORD: {
				retVal = getString(R.string.error_p_password);
				break;
			}
			case ValidationException.ERROR_CHANGE_PASS_EMPTY_PASSWORD: {
				retVal = getString(R.string.error_change_pass_empty_password);
				break;
			}
			case ValidationException.ERROR_CHANGE_PASS_LONG_PASSWORD: {
				retVal = getString(R.string.error_change_pass_long_password);
				break;
			}
			case ValidationException.ERROR_CHANGE_PASS_DIFFERENT_PASSWORD: {
				retVal = getString(R.string.error_change_pass_diff_password);
				break;
			}
			case ValidationException.ERROR_CC_NUMBER: {
				retVal = getString(R.string.error_cc_number);
				break;
			}
			case ValidationException.ERROR_CC_HOLDER: {
				retVal = getString(R.string.error_cc_holder);
				break;
			}
			case ValidationException.ERROR_CC_EXP_DATE: {
				retVal = getString(R.string.error_cc_date);
				break;
			}
			case ValidationException.ERROR_CC_CVV: {
				retVal = getString(R.string.error_cc_cvv);
				break;
			}
			case ValidationException.ERROR_FAV_INC_ALIAS: {
				retVal = getString(R.string.error_fav_inc_alias);
				break;
			}
			case ValidationException.ERROR_FAV_DUP_ALIAS: {
				retVal = getString(R.string.error_fav_dup_alias);
				break;
			}
			case ValidationException.ERROR_B_REFERENCE: {
				retVal = getString(R.string.error_reference);
				break;
			}
			case ValidationException.ERROR_B_EMPTY_SERVICE: {
				retVal = getString(R.string.error_b_empty_service);
				break;
			}
			case ValidationException.ERROR_B_DIRECTED_BOOKING: {
				retVal = formatUtilities.getMessageWithPhone(R.string.error_b_directed);
				break;
			}
			case ValidationException.ERROR_B_UNKNOWN_DESTINATION_BOOKING: {
				retVal = formatUtilities.getMessageWithPhone(R.string.error_b_unknown_destination);
				break;
			}
			case ValidationException.ERROR_P_EMPTY_PHONE: {
				retVal = getString(R.string.error_p_empty_phone);
				break;
			}
			case ValidationException.ERROR_B_AIRPORT_MEETING_TYPE_IS_EMPTY:
				retVal = getString(R.string.error_airport_meeting_type_is_empty);
				break;

			case ValidationException.ERROR_B_NEED_PICKUP_SELECT_TIME:
				retVal = getString(R.string.error_please_select_time);
				break;

			// HTTP status values share the switch with the validation codes. This works because
			// 500 and 503 lie outside the 1001–1034 range used by ValidationException.
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
			case HttpURLConnection.HTTP_UNAVAILABLE: {
				// Both server errors get one message, with the context normalised so that a zero
				// context is sent as 1.
				retVal = formatUtilities.getMessageWithPhone(R.string.error_internal_server, getExceptionContext(ex));
				break;
			}
			default: {
				retVal = getString(R.string.error_unknown);
				break;
			}
			}
		}
		
		return retVal;
	}

	/**
	 * Every lookup goes through this protected method, so a subclass can change how resources are
	 * resolved or formatted.
	 */
	protected String getString(int id, String... args) {
		return formatUtilities.getString(id, args);
	}

	/**
	 * Maps a context of 0 to 1 and passes any other value, negatives included, unchanged.
	 */
	protected int getExceptionContext(BookingException e) {
		return e.getContext() == 0 ? 1 : e.getContext();
	}

	/**
	 * The first call asks the Injector for the provider; later calls reuse the cached instance.
	 */
	private BookingPropertiesProvider getPropertiesProvider() {
		if (propertiesProvider == null) {
			propertiesProvider = Injector.getInstance().inject(BookingPropertiesProvider.class);
		}
		return propertiesProvider;
	}
}
