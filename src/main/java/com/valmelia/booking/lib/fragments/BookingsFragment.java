/*
 * Lists every booking in the local database. Tapping a booking opens its details, and the Book
 * menu item opens the booking form. Loading runs on loader 0: onActivityCreated starts it,
 * onReceiveUpdate restarts it so that an update broadcast reloads the list, and onLoadFinished
 * replaces the adapter's contents. The adapter is created in onCreateView, which must run before
 * the loader delivers.
 */
package com.valmelia.booking.lib.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.EntityLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.activities.BookingDetailsWithMapActivity;
import com.valmelia.booking.lib.activities.CreateBookingActivity;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * The stored bookings; Book opens a new booking, a booking opens its details.
 */
public class BookingsFragment extends BaseFragment implements OnUpdateReceiveListener,
        LoaderManager.LoaderCallbacks<List<Booking>>, AdapterView.OnItemClickListener {
    private static final String TAG = StringUtilities.tag(BookingsFragment.class);

    @Inject
    private BookingDataBaseHelper dataBaseHelper;

    private ArrayAdapter<Booking> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        adapter = new ArrayAdapter<Booking>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses loader 0 and its last result after a configuration change instead of
        // querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    public int getTitleId() {
        return R.string.bookings_title;
    }

    /**
     * The bookings' icon as the action bar's logo.
     */
    public void changeTitleIcon() {
        // The logo comes from a theme attribute, so each theme can supply its own bookings icon.
        getSherlockActivity().getSupportActionBar().setLogo(Utilities.getResourceIdByAttrId(getActivity(), R.attr.homeTabBookingsIcon));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_book) {
            getNavigationManager().open(new NavigationToken(CreateBookingActivity.class));
            return true;
        }
        // Any other item returns false so that the activity or other fragments can handle it.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Booking booking = adapter.getItem(position);
        // The details screen gets both the booking itself and its local id under "_id".
        getNavigationManager().open(new NavigationToken(BookingDetailsWithMapActivity.class)
                .putParam(BookingRequestFactory.EXTRA_BOOKING, booking).putParam("_id", booking.getLocalId()));
    }

    @Override
    public void onReceiveUpdate(String action) {
        // restartLoader drops the old result and queries again. The action string is not checked,
        // so any update reloads.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<Booking>> onCreateLoader(int id, Bundle args) {
        return new EntityLoader<List<Booking>>(getActivity()) {
            @Override
            public List<Booking> loadInBackground() {
                try {
                    BookingDao dao = dataBaseHelper.getDao(Booking.class);
                    // Runs off the main thread and returns every stored booking, unfiltered.
                    return dao.queryForAll();
                } catch (SQLException e) {
                    ApplicationLog.e(TAG, "error", e);
                    // A database error is logged and shows an empty list rather than failing the
                    // load.
                    return Collections.emptyList();
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Booking>> loader, List<Booking> bookings) {
        // Cleared first so that a reload replaces the rows instead of appending to them.
        adapter.clear();
        adapter.addAll(bookings);
    }

    @Override
    public void onLoaderReset(Loader<List<Booking>> loader) {
    }
}
