/*
 * Performs each booking-service call synchronously on the calling thread. execute chooses a case
 * by request type, pulls parcelables out of the request, turns them into an ordered form map
 * through the params helpers and sends it with post. It then maps the JSON reply into a result
 * Bundle under the BookingRequestFactory extra keys. post turns transport failures and error
 * statuses into exceptions, so execute only handles successful replies. Saving a booking also
 * writes it to the local database and announces the change by local broadcast.
 */
package com.valmelia.booking.lib.network.datadroid.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.AuthenticationException;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionBuilder;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.Warning;
import com.valmelia.booking.lib.network.datadroid.requestmanager.Request;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory.*;

/**
 * Carries out a request against the booking service: the app POSTs form parameters to
 * {@code <base URL><method>} and gets JSON back; an error is HTTP 400 with {"code": N}.
 */
public class BookingOperations {

    /**
     * Returns an empty bundle for validation and registration, where success simply means no
     * exception was thrown. Any exception from post, JSON parsing or enum lookup propagates to the
     * caller.
     */
    public static Bundle execute(Context context, Request request) throws Exception {
        Bundle result = new Bundle();
        switch (request.getRequestType()) {
            case REQUEST_PRICE: {
                Booking booking = request.getParcelable(EXTRA_BOOKING);
                JSONObject json = post("price", bookingParams(booking));
                // The reply's fields go onto a copy, so the booking inside the request keeps its
                // old price and payment method.
                Booking priced = new Booking(booking);
                priced.setPrice(json.getDouble("price"));
                // valueOf needs the service to send an exact PaymentType name such as "CASH"; any
                // other text throws IllegalArgumentException.
                priced.setMethodOfPayment(PaymentType.valueOf(json.getString("method_of_payment")));
                // Missing credentials give null rather than an empty string, which also keeps the
                // key out of any later form map.
                priced.setPaypalCredentials(json.optString("paypal_credentials", null));
                result.putParcelable(EXTRA_BOOKING, priced);
                // The warnings extra is present only when the reply has a "warning" field, so
                // readers must expect it to be missing.
                if (json.has("warning")) {
                    result.putParcelable(EXTRA_WARNINGS, new Warning(json.getString("warning")));
                }
                break;
            }
            case REQUEST_CREATE_OR_UPDATE_BOOKING: {
                Booking booking = request.getParcelable(EXTRA_BOOKING);
                // putAll overwrites equal keys, and the LinkedHashMap keeps insertion order. The
                // form therefore lists booking fields, then login and password, then remote id,
                // price and PayPal credentials, then card fields.
                Map<String, String> params = bookingParams(booking);
                params.putAll(authenticationParams((AuthenticationInfo) request.getParcelable(EXTRA_AUTHENTICATION_INFO)));
                // Null values are dropped, so a booking with no remote id yet is sent without
                // remote_id. A price of 12.5 is sent as "12.5".
                params.putAll(params("remote_id", booking.getRemoteId(), "price", booking.getPrice(),
                        "paypal_credentials", booking.getPaypalCredentials()));
                params.putAll(cardParams(booking.getCreditCard()));
                JSONObject json = post("booking", params);

                // The request's booking is the screen's own: the stored one is a copy.
                Booking stored = new Booking(booking);
                stored.setRemoteId(json.getString("remote_id"));
                stored.setStatus(json.getString("status"));
                BookingDao dao = Injector.getInstance().inject(BookingDataBaseHelper.class).getDao(Booking.class);
                // ORMLite's createOrUpdate inserts when the local id is null and otherwise updates
                // the row with that id.
                dao.createOrUpdate(stored);
                // Sent after the row is saved, so listeners that reload bookings see the new
                // state.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_BOOKINGS_UPDATED));
                result.putParcelable(EXTRA_BOOKING, stored);
                break;
            }
            case REQUEST_VALIDATE_USER_DATA:
                // The reply body is ignored; reaching the next line means the service answered
                // 200.
                post("validateUser", userParams((UserDetails) request.getParcelable(EXTRA_USER_DETAILS)));
                break;
            case REQUEST_REGISTER_USER: {
                Map<String, String> params = userParams((UserDetails) request.getParcelable(EXTRA_USER_DETAILS));
                // A null card yields no card parameters, so registration without a card sends only
                // user fields.
                params.putAll(cardParams((CreditCard) request.getParcelable(EXTRA_CREDIT_CARD)));
                post("register", params);
                break;
            }
            case REQUEST_LOGIN: {
                AuthenticationInfo sent = request.getParcelable(EXTRA_AUTHENTICATION_INFO);
                JSONObject json = post("login", authenticationParams(sent));
                AuthenticationInfo info = new AuthenticationInfo();
                // Login and password come from what was sent, not from the reply; only the
                // profile, account number and contact fields come from the service.
                info.setLogin(sent.getLogin());
                info.setPassword(sent.getPassword());
                // The profile must be an exact Profile name, "PRIVATE" or "BUSINESS"; any other
                // value throws.
                info.setProfile(Profile.valueOf(json.getString("profile")));
                info.setAccountNumber(json.optString("account_number", null));
                UserDetails user = new UserDetails();
                user.setAuthenticationInfo(info);
                user.setName(json.optString("name", null));
                user.setEmail(json.optString("email", null));
                user.setPhone(json.optString("phone", null));
                result.putParcelable(EXTRA_USER_DETAILS, user);
                break;
            }
            default:
                // Only the five request types above are handled.
                throw new IllegalArgumentException("Unknown request type " + request.getRequestType());
        }
        return result;
    }

    private static Map<String, String> bookingParams(Booking booking) {
        // Enums are sent by name through toString, e.g. method_of_payment=CREDIT_CARD.
        return params("pickup", booking.getPickup(), "destination", booking.getDestination(),
                "method_of_payment", booking.getMethodOfPayment());
    }

    private static Map<String, String> authenticationParams(AuthenticationInfo info) {
        return params("login", info.getLogin(), "password", info.getPassword());
    }

    private static Map<String, String> userParams(UserDetails user) {
        AuthenticationInfo info = user.getAuthenticationInfo();
        // The profile goes out by name, and a null account number or contact field is left out of
        // the form.
        return params("login", info.getLogin(), "profile", info.getProfile(), "account_number", info.getAccountNumber(),
                "name", user.getName(), "email", user.getEmail(), "phone", user.getPhone());
    }

    /**
     * No parameters for no card.
     */
    private static Map<String, String> cardParams(CreditCard card) {
        return card == null ? params() : params("card_number", card.getNumber(), "card_holder", card.getHolder(),
                "card_expiry", card.getExpiry(), "card_type", card.getType());
    }

    /**
     * Form parameters from names and values; null values are left out.
     */
    private static Map<String, String> params(Object... namesAndValues) {
        // Expects alternating name and value arguments; every caller here passes whole pairs, so i
        // + 1 stays in range. A repeated name keeps its last value.
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Example: params("remote_id", null, "price", 12.5) gives {price=12.5}.
            if (namesAndValues[i + 1] != null) {
                params.put((String) namesAndValues[i], namesAndValues[i + 1].toString());
            }
        }
        return params;
    }

    /**
     * No connection gives ERROR_B_NO_INTERNET_CONNECTION; the service's codes give a BookingException
     * (a ValidationException for the input codes), 401 an AuthenticationException, 500 and 503 that code.
     */
    private static JSONObject post(String method, Map<String, String> params) throws Exception {
        int status;
        String body;
        try {
            // The method name is appended directly to the configured base URL, with no separator
            // added.
            HttpURLConnection connection = (HttpURLConnection) new URL(Configuration.getInstance().getBaseUrl() + method).openConnection();
            // Connecting may take up to 15 s and each read up to 30 s. A timeout surfaces as an
            // IOException and so becomes the no-connection error.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Names and values are URL-encoded and joined by "&". For example, pickup "A B"
                // and destination "C" give "pickup=A+B&destination=C".
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            status = connection.getResponseCode();
            // For error statuses the body is on the error stream, which is where a 400's JSON code
            // is read from.
            body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            // Any IOException in the exchange, including one while reading the response, is
            // reported as the no-internet-connection ValidationException.
            throw new ValidationException.Builder().code(ValidationException.ERROR_B_NO_INTERNET_CONNECTION).cause(e).build();
        }

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                return new JSONObject(body);
            case HttpURLConnection.HTTP_BAD_REQUEST: {
                int code = new JSONObject(body).getInt("code");
                // Codes 1001 to 1034 inclusive become a ValidationException, so 1020 does, while
                // 1035 or 999 give a plain BookingException.
                ExceptionBuilder<? extends BookingException> builder = code >= 1001 && code <= 1034
                        ? new ValidationException.Builder() : new BookingException.Builder();
                throw builder.code(code).build();
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new AuthenticationException();
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            case HttpURLConnection.HTTP_UNAVAILABLE:
                // The HTTP status itself becomes the code, so 503 gives a BookingException with
                // code 503.
                throw new BookingException.Builder().code(status).build();
            default:
                // Any other status, e.g. 201 or 404, ends here.
                throw new IllegalStateException("Unexpected HTTP status " + status);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4 KB chunks until read returns -1 at the end of the stream. The whole body is
        // decoded as UTF-8 only at the end, so multi-byte characters split across chunks stay
        // intact.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
