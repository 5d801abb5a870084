package com.valmelia.booking.lib.log;

import android.util.Log;

import java.util.Map;

/**
 * The application's log, written to the platform log.
 */
public class ApplicationLog {
    private static final String EVENT_TAG = "Event";

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void w(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    /**
     * Logs an event with its parameters (may be null).
     */
    public static void logEvent(Event event, Map<String, String> params) {
        Log.i(EVENT_TAG, params == null ? event.name() : event.name() + " " + params);
    }
}
