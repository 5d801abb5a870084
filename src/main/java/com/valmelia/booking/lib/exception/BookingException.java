package com.valmelia.booking.lib.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * An error of the booking service or of the user's input: its codes, the context whose contact
 * phone the message names, and an optional message that replaces the codes' text.
 */
public class BookingException extends Exception {
    private final List<Integer> codes = new ArrayList<Integer>();
    private int context;
    private String customErrorMessage;

    public BookingException() {
        super();
    }

    public BookingException(String detailMessage) {
        super(detailMessage);
    }

    public BookingException(Throwable throwable) {
        super(throwable);
    }

    public List<Integer> getCodes() {
        return codes;
    }

    public int getContext() {
        return context;
    }

    void setContext(int context) {
        this.context = context;
    }

    public String getCustomErrorMessage() {
        return customErrorMessage;
    }

    void setCustomErrorMessage(String customErrorMessage) {
        this.customErrorMessage = customErrorMessage;
    }

    /**
     * Builds a plain BookingException, as for the server's own errors.
     */
    public static class Builder extends ExceptionBuilder<BookingException> {

        @Override
        protected BookingException createInstance(Throwable cause) {
            return cause != null ? new BookingException(cause) : new BookingException();
        }
    }
}
