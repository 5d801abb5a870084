package com.valmelia.booking.lib.model;

/**
 * Kinds of account; the code is the account id of the cards saved under it.
 */
public enum Profile {
    PRIVATE(1),
    BUSINESS(2);

    private final int code;

    Profile(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
