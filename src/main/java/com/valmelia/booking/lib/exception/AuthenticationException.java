package com.valmelia.booking.lib.exception;

/**
 * The service refused the user's login or password.
 */
public class AuthenticationException extends BookingException {
}
