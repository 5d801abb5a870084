/*
 * Builds a Request for each booking-service call, putting its inputs under the extra keys.
 * BookingOperations switches on the same request-type numbers and reads and writes the same extra
 * keys. A new call therefore needs a type, a builder here and a case there.
 */
package com.valmelia.booking.lib.network.datadroid.booking;

import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.datadroid.requestmanager.Request;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.LoginManager;

/**
 * Builds the requests to the booking service.
 */
public class BookingRequestFactory {
    /**
     * The type numbers only need to be distinct; BookingOperations matches on them.
     */
    public static final int REQUEST_PRICE = 1;
    public static final int REQUEST_LOGIN = 2;
    public static final int REQUEST_REGISTER_USER = 5;
    public static final int REQUEST_CREATE_OR_UPDATE_BOOKING = 9;
    public static final int REQUEST_VALIDATE_USER_DATA = 22;

    public static final String EXTRA_BOOKING = "com.magenta.booking.android.extra.booking";
    /**
     * Result key for the single Warning a price reply may carry.
     */
    public static final String EXTRA_WARNINGS = "com.magenta.booking.android.extra.warnings";
    public static final String EXTRA_USER_DETAILS = "com.magenta.booking.android.extra.user_details";
    public static final String EXTRA_CREDIT_CARD = "com.magenta.booking.android.extra.credit_card";
    public static final String EXTRA_AUTHENTICATION_INFO = "com.magenta.booking.android.extra.authentication_info";
    /**
     * The local broadcast action sent after a booking is saved.
     */
    public static final String ACTION_BOOKINGS_UPDATED = "com.magenta.booking.android.extra.bookings_updated";

    public static Request priceRequest(Booking booking) {
        return new Request(REQUEST_PRICE).put(EXTRA_BOOKING, booking);
    }

    public static Request loginRequest(AuthenticationInfo authenticationInfo) {
        return new Request(REQUEST_LOGIN).put(EXTRA_AUTHENTICATION_INFO, authenticationInfo);
    }

    /**
     * The card may be null.
     */
    public static Request registerUserRequest(UserDetails userDetails, CreditCard creditCard) {
        // A null card is stored as null, and BookingOperations then sends no card fields.
        return new Request(REQUEST_REGISTER_USER).put(EXTRA_USER_DETAILS, userDetails).put(EXTRA_CREDIT_CARD, creditCard);
    }

    /**
     * Sent with the current user's login and password.
     */
    public static Request createOrUpdateBookingRequest(Booking booking) {
        // The current user's authentication info is read when the request is built, so a user must
        // be logged in at that point.
        return new Request(REQUEST_CREATE_OR_UPDATE_BOOKING).put(EXTRA_BOOKING, booking).put(EXTRA_AUTHENTICATION_INFO,
                Injector.getInstance().inject(LoginManager.class).getCurrentUser().getAuthenticationInfo());
    }

    public static Request validateUserDataRequest(UserDetails userDetails) {
        return new Request(REQUEST_VALIDATE_USER_DATA).put(EXTRA_USER_DETAILS, userDetails);
    }
}
