package com.valmelia.booking.lib.log;

/**
 * Events of the application log.
 */
public enum Event {
    EVENT_CREATE_BOOKING,
    EVENT_REGISTER_USER
}
