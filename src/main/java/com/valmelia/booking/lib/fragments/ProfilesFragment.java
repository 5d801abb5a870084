/*
 * Shows the current user's name, email and phone in editable fields, and a list of saved cards
 * ending in an add-card row. The details load when the view is created and again on an update
 * broadcast. The card list is rebuilt on every resume, so a card edited elsewhere shows on return.
 * Confirm writes the fields back through the login manager and broadcasts the contact update.
 */
package com.valmelia.booking.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.activities.EditCreditCardDetailsActivity;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;
import com.valmelia.booking.lib.view.EditablePairView;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * The current user's details to edit, and the saved cards; a card, or the add-card entry, opens the card form.
 */
public class ProfilesFragment extends BaseFragment implements OnUpdateReceiveListener, AdapterView.OnItemClickListener {
    public static final String ACTION_CONTACT_UPDATED = "com.magenta.booking.android.extra.contact_updated";

    @Inject
    private LoginManager loginManager;
    @Inject
    private CreditCardManager creditCardManager;

    @InjectView(R.id.epv_name)
    private EditablePairView nameView;
    @InjectView(R.id.epv_email)
    private EditablePairView emailView;
    @InjectView(R.id.epv_phone)
    private EditablePairView phoneView;
    @InjectView(R.id.lv_cards)
    private ListView cardsView;

    /**
     * The cards shown by the current adapter, read in onItemClick to map a row to its card.
     */
    private List<CreditCard> cards;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_profiles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardsView.setOnItemClickListener(this);
        showDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded here rather than once at creation, so a card added or edited in the card form
        // appears when this page comes back.
        cards = creditCardManager.getCreditCards();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1);
        // The cards take rows 0 to size-1 and the add-card text takes the last row. With two
        // cards, row 2 is the add entry.
        adapter.addAll(cards);
        adapter.add(getString(R.string.add_credit_card));
        cardsView.setAdapter(adapter);
    }

    private void showDetails() {
        UserDetails user = loginManager.getCurrentUser();
        nameView.setValue(user.getName());
        emailView.setValue(user.getEmail());
        phoneView.setValue(user.getPhone());
    }

    /**
     * Done keeps the edited details for the current user.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_confirm) {
            // The user object is read again and changed field by field, so fields this page does
            // not edit are left as they are.
            UserDetails user = loginManager.getCurrentUser();
            user.setName(nameView.getValue());
            user.setEmail(emailView.getValue());
            user.setPhone(phoneView.getValue());
            loginManager.setCurrentUser(user);
            // Broadcast after saving so that pages listening for contact updates can refresh.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_CONTACT_UPDATED));
            return true;
        }
        return false;
    }

    @Override
    public void onReceiveUpdate(String action) {
        showDetails();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row past the cards, which is the add-card row, passes null as the card extra.
        Parcelable card = position < cards.size() ? cards.get(position) : null;
        getNavigationManager().open(new NavigationToken(EditCreditCardDetailsActivity.class)
                .putParam(BookingRequestFactory.EXTRA_CREDIT_CARD, card));
    }
}
