/*
 * Tracks, by position, the fragments a FragmentPagerAdapter currently has attached, so the host
 * can reach its live pages. Each instantiated page is recorded and dropped again when destroyed.
 * getFragments returns a new list ordered by position.
 */
package com.valmelia.booking.lib.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment pager adapter that knows its live pages.
 */
public abstract class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public SimpleFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the existing fragment when the manager still holds one, so a reattached
        // page is recorded too.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public List<Fragment> getFragments() {
        List<Fragment> result = new ArrayList<Fragment>();
        for (int i = 0; i < fragments.size(); i++) {
            result.add(fragments.valueAt(i));
        }
        return result;
    }
}
