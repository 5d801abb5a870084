/*
 * Declares the BookingException subtype for user-input errors and the integer codes that name each
 * input problem. ExceptionRenderer switches on these codes to choose the message shown. Builder
 * lets ExceptionBuilder create instances, with or without a cause.
 */
package com.valmelia.booking.lib.exception;

/**
 * Validation exception is thrown in case of user input error. Error codes related to error in input data are obtained here
 * 
 */
public class ValidationException extends BookingException {
	
	/**
	 * Every code must stay distinct from the others and from 500 and 503. The renderer uses them
	 * as case labels, so a repeated value is a compile error. Codes are not declared in numeric
	 * order, and no constant here takes 1022 or 1023.
	 */
	public static final int ERROR_B_PICKUP = 1001;
	
	public static final int ERROR_B_DROP = 1002;
	
	public static final int ERROR_B_DUPLICATIONS = 1003;
	
	public static final int ERROR_B_REFERENCE = 1019;
	
	public static final int ERROR_B_PICKUP_TIME = 1004;
	
	public static final int ERROR_PASSENGER_EMAIL = 1005;
	
	public static final int ERROR_PASSENGER_PHONE = 1006;
	
	public static final int ERROR_PASSENGER_NAME = 1007;
	
	public static final int ERROR_CC_NUMBER = 1008;
	
	public static final int ERROR_CC_HOLDER = 1009;
	
	public static final int ERROR_CC_EXP_DATE = 1010;
	
	public static final int ERROR_CC_CVV = 1011;
	
	public static final int ERROR_P_AC_NUMBER = 1012;
	
	public static final int ERROR_P_EMAIL = 1013;
	
	public static final int ERROR_P_PHONE = 1014;
	
	public static final int ERROR_P_NAME = 1015;
	
	public static final int ERROR_P_EMPTY_PASSWORD = 1016;
	
	public static final int ERROR_REMIND_PHONE = 1017;
	
	public static final int ERROR_REMIND_CODE = 1018;
	
	public static final int ERROR_FAV_INC_ALIAS = 1020;
	
	public static final int ERROR_FAV_DUP_ALIAS = 1021;
	
	/**
	 * Sits between 1021 and 1024 in the listing but has the value 1031.
	 */
	public static final int ERROR_B_NO_INTERNET_CONNECTION = 1031;
	
	public static final int ERROR_B_DIRECTED_BOOKING = 1024;
	
	public static final int ERROR_B_EMPTY_SERVICE = 1025;
	
	public static final int ERROR_CHANGE_PASS_EMPTY_PASSWORD = 1026;
	
	public static final int ERROR_CHANGE_PASS_LONG_PASSWORD = 1027;
	
	public static final int ERROR_CHANGE_PASS_DIFFERENT_PASSWORD = 1028;
	
	public static final int ERROR_P_EMPTY_PHONE = 1030;
	
	public static final int ERROR_B_UNKNOWN_DESTINATION_BOOKING = 1029;

	public static final int ERROR_B_CREDIT_CARD_REQUIRED = 1032;

	public static final int ERROR_B_AIRPORT_MEETING_TYPE_IS_EMPTY = 1033;
	
	public static final int ERROR_B_NEED_PICKUP_SELECT_TIME = 1034;
	
	public ValidationException() {
		super();
	}

	public ValidationException(String detailMessage) {
		super(detailMessage);
	}
	
	public ValidationException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Supplies ExceptionBuilder with the concrete type to create.
	 */
	public static class Builder extends ExceptionBuilder<ValidationException> {

		@Override
		protected ValidationException createInstance(Throwable cause) {
			// A null cause selects the no-argument constructor, so the exception is never built
			// around a null throwable.
			return cause != null ? new ValidationException(cause) : new ValidationException();
		}
		
	}
}
