/*
 * Keeps favourite addresses in a private shared-preferences file keyed by alias, and lists them as
 * "alias: address" in alias order. The Add item opens a dialog whose OK trims the alias and calls
 * add, which validates it, stores the pair and broadcasts an address update. The list is rebuilt
 * from the stored file when the view is created and on onReceiveUpdate.
 */
package com.valmelia.booking.lib.fragments.favorites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.activities.BaseActivity;
import com.valmelia.booking.lib.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.fragments.BaseFragment;
import com.valmelia.booking.lib.fragments.OnUpdateReceiveListener;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.view.EditablePairView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Favourite addresses, kept on the device under their aliases; Add asks an alias and an address.
 */
public class FavouritesFragment extends BaseFragment implements OnUpdateReceiveListener {
    public static final String ACTION_ADDRESS_UPDATED = "com.magenta.booking.android.extra.address_updated";
    /**
     * Name of the shared-preferences file; every value stored in it is one favourite.
     */
    private static final String PREFERENCES = "favourites";

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        reload();
        return listView;
    }

    private void reload() {
        adapter.clear();
        // The TreeMap sorts entries by alias, since getAll returns them in no set order. For
        // aliases home and gym, the gym row comes first, and String order puts capitals before
        // small letters.
        for (Map.Entry<String, ?> favourite : new TreeMap<String, Object>(getPreferences().getAll()).entrySet()) {
            adapter.add(favourite.getKey() + ": " + favourite.getValue());
        }
    }

    @Override
    public void onReceiveUpdate(String action) {
        reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.d_favourite, null);
            new AlertDialog.Builder(getActivity()).setTitle(R.string.favourite_add_action).setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the alias is trimmed; the address is stored exactly as typed,
                            // even when empty.
                            add(((EditablePairView) view.findViewById(R.id.epv_alias)).getValue().trim(),
                                    ((EditablePairView) view.findViewById(R.id.epv_address)).getValue());
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
        return false;
    }

    private void add(String alias, String address) {
        SharedPreferences preferences = getPreferences();
        // Both checks throw inside the try, so either error ends in one alert shown by the host,
        // which must be a BaseActivity.
        try {
            if (StringUtilities.isNullOrEmpty(alias)) {
                // An alias that is empty after trimming is refused before anything is written.
                throw new ValidationException.Builder().code(ValidationException.ERROR_FAV_INC_ALIAS).build();
            }
            // An alias already stored is refused, so Add never overwrites a favourite. Aliases
            // that differ only in case are separate keys.
            if (preferences.contains(alias)) {
                throw new ValidationException.Builder().code(ValidationException.ERROR_FAV_DUP_ALIAS).build();
            }
            // commit writes synchronously before the broadcast goes out, so listeners that read
            // the file then see the new entry.
            preferences.edit().putString(alias, address).commit();
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_ADDRESS_UPDATED));
        } catch (ValidationException e) {
            ((BaseActivity) getActivity()).showDialog(AlertDialogFragment.create(e));
        }
    }

    private SharedPreferences getPreferences() {
        return getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
