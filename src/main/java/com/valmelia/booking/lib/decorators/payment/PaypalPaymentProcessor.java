/*
 * PayPal payment starts an outside checkout activity by intent and waits for its result. The
 * intent carries the booking's PayPal credentials and four configured settings. The screen must be
 * an Activity that passes its activity results to receiveResult. On RESULT_OK the screen's current
 * booking is reported paid; any other result reports a PaymentException.
 */
package com.valmelia.booking.lib.decorators.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.PaymentException;
import com.valmelia.booking.lib.model.Booking;

/**
 * PayPal payment: the PayPal checkout, an outside app, pays the booking's PayPal reference and
 * hands back its result. With no app to take it, the payment fails.
 */
public class PaypalPaymentProcessor implements IPaymentProcessor {
    public static final String ACTION_CHECKOUT = "com.paypal.android.checkout.PAY";
    public static final String EXTRA_CREDENTIALS = "paypal_credentials";
    static final int REQUEST_CODE = 0x7a1;
    private static final String[] SETTINGS = { "property_paypal_mode", "property_paypal_merchant",
            "property_paypal_privacy_policy", "property_paypal_user_agreement" };

    private PaymentScreen screen;

    @Override
    public void initialize(PaymentScreen screen) {
        this.screen = screen;
    }

    @Override
    public void pay(Booking booking) {
        Intent intent = new Intent(ACTION_CHECKOUT);
        intent.putExtra(EXTRA_CREDENTIALS, booking.getPaypalCredentials());
        // Each setting name is both the configuration property read and the extra's key, so the
        // checkout gets the values under the same names.
        for (String setting : SETTINGS) {
            intent.putExtra(setting, Configuration.getInstance().getStringProperty(setting));
        }
        try {
            ((Activity) screen).startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // With no app to take the intent, the failure goes to the screen at once instead of
            // leaving pay as an exception.
            screen.onFail(new PaymentException());
        }
    }

    @Override
    public void receiveResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                screen.onPaid(screen.getCurrentBooking());
            } else {
                screen.onFail(new PaymentException());
            }
        }
    }

    @Override
    public void destroy() {
    }
}
