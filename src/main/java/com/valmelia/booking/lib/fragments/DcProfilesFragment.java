package com.valmelia.booking.lib.fragments;

/**
 * The Dc markets' profile page.
 */
public class DcProfilesFragment extends ProfilesFragment {
}
