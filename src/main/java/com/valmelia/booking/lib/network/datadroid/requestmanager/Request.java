/*
 * Pairs a request-type number with a Bundle of Parcelable inputs. put returns the request so calls
 * can be chained, and getParcelable returns the value cast to whatever type the caller assigns it
 * to.
 */
package com.valmelia.booking.lib.network.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * A request to the booking service: its type and its parameters.
 */
public class Request {
    private final int requestType;
    private final Bundle params = new Bundle();

    public Request(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return requestType;
    }

    public Request put(String key, Parcelable value) {
        params.putParcelable(key, value);
        return this;
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails with ClassCastException at the
     * assignment.
     */
    public <T extends Parcelable> T getParcelable(String key) {
        return params.getParcelable(key);
    }
}
