/*
 * Maps each method of payment to a processor class in one static registry that every factory
 * shares. getPaymentProcessor builds the registered class through the Injector so its injected
 * fields are filled, or falls back to a processor that reports paid at once. Registering a type
 * again replaces its class.
 */
package com.valmelia.booking.lib.decorators.payment;

import android.content.Intent;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.services.Injector;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the processor registered for a method of payment; one with none pays at once.
 */
public class PaymentProcessorFactory {
    private static final Map<PaymentType, Class<? extends IPaymentProcessor>> PROCESSORS = new HashMap<PaymentType, Class<? extends IPaymentProcessor>>();

    public static void register(PaymentType type, Class<? extends IPaymentProcessor> processorClass) {
        PROCESSORS.put(type, processorClass);
    }

    public IPaymentProcessor getPaymentProcessor(PaymentType type) {
        Class<? extends IPaymentProcessor> processorClass = PROCESSORS.get(type);
        return processorClass != null ? Injector.getInstance().inject(processorClass) : new ImmediatePaymentProcessor();
    }

    /**
     * Paid on the spot (cash, account): reports paid at once.
     */
    private static class ImmediatePaymentProcessor implements IPaymentProcessor {
        /**
         * Set by initialize, which must run before pay, since pay reports straight to this screen.
         */
        private PaymentScreen screen;

        @Override
        public void initialize(PaymentScreen screen) {
            this.screen = screen;
        }

        @Override
        public void pay(Booking booking) {
            screen.onPaid(booking);
        }

        @Override
        public void receiveResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void destroy() {
        }
    }
}
