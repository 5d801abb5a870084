package com.valmelia.booking.lib.utils.navigation;

import android.support.v4.app.Fragment;

/**
 * A page that is told when the user pages away from it or to it.
 */
public interface NavigableFragment {
    void onSwitchToNext(Fragment next);

    void onSwitchToMe(Fragment previous);
}
