package com.valmelia.booking.lib.fragments;

/**
 * A page that reloads on a local broadcast that its activity receives.
 */
public interface OnUpdateReceiveListener {
    void onReceiveUpdate(String action);
}
