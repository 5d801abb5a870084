/*
 * Card payment shows the paying screen, which must be a BaseActivity, a chooser of the saved cards
 * followed by a new-card entry. Labels and choices are built in step, so index i of each names the
 * same card. The pick reaches the activity, not this processor, so receiveResult and destroy do
 * nothing.
 */
package com.valmelia.booking.lib.decorators.payment;

import android.content.Intent;

import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.activities.BaseActivity;
import com.valmelia.booking.lib.dialogs.ChooserDialogFragment;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.services.CreditCardManager;

import java.util.ArrayList;

/**
 * Card payment: the screen's chooser (dialog type 1) offers the saved cards and a new one; the
 * screen goes on with the card that is picked.
 */
public class CreditCardPaymentProcessor implements IPaymentProcessor {
    public static final int DIALOG_TYPE = 1;
    public static final String NEW_CARD_NUMBER = "new_card_number";

    @Inject
    private CreditCardManager creditCardManager;

    private PaymentScreen screen;

    @Override
    public void initialize(PaymentScreen screen) {
        this.screen = screen;
    }

    @Override
    public void pay(Booking booking) {
        BaseActivity activity = (BaseActivity) screen;
        // A copy, so appending the new-card entry leaves the manager's list unchanged. With two
        // saved cards, labels gets three slots, and slot 2 holds the new-card text.
        ArrayList<CreditCard> cards = new ArrayList<CreditCard>(creditCardManager.getCreditCards());
        String[] labels = new String[cards.size() + 1];
        for (int i = 0; i < cards.size(); i++) {
            labels[i] = cards.get(i).toString();
        }
        labels[cards.size()] = activity.getString(R.string.new_card);
        CreditCard newCard = new CreditCard();
        newCard.setNumber(NEW_CARD_NUMBER);
        cards.add(newCard);

        activity.showDialog(ChooserDialogFragment.create(DIALOG_TYPE, labels, cards));
    }

    @Override
    public void receiveResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void destroy() {
    }
}
