package com.valmelia.booking.lib.fragments;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.valmelia.booking.lib.utils.navigation.NavigationManager;

/**
 * Base of the home pages.
 */
public class BaseFragment extends RoboSherlockFragment {

    /**
     * The page's menu: 0 gives the tab's menu, -1 none.
     */
    public int getOptionsMenuId() {
        return 0;
    }

    public NavigationManager getNavigationManager() {
        return new NavigationManager(getActivity());
    }
}
