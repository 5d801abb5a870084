/*
 * Collects codes, context, custom message and cause. build then asks the subclass's createInstance
 * for the exception and copies the collected values onto it. Codes accumulate in call order and
 * may repeat, while the other setters keep the last value.
 */
package com.valmelia.booking.lib.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the codes, context and custom message of an exception, then builds it.
 */
public abstract class ExceptionBuilder<T extends BookingException> {
    private final List<Integer> codes = new ArrayList<Integer>();
    private int context;
    private String customErrorMessage;
    private Throwable cause;

    public ExceptionBuilder<T> code(int code) {
        codes.add(code);
        return this;
    }

    public ExceptionBuilder<T> context(int context) {
        this.context = context;
        return this;
    }

    public ExceptionBuilder<T> customErrorMessage(String customErrorMessage) {
        this.customErrorMessage = customErrorMessage;
        return this;
    }

    public ExceptionBuilder<T> cause(Throwable cause) {
        this.cause = cause;
        return this;
    }

    public T build() {
        T exception = createInstance(cause);
        // build can run more than once, and each call makes a fresh exception carrying the same
        // collected values.
        exception.getCodes().addAll(codes);
        exception.setContext(context);
        exception.setCustomErrorMessage(customErrorMessage);
        return exception;
    }

    protected abstract T createInstance(Throwable cause);
}
