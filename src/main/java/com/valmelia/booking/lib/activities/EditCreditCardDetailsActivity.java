/*
 * Edits or creates a payment card. onCreate fills the type spinner from the injected list and, if
 * the intent holds a card, prefills number, holder, expiry and type; otherwise it starts a new
 * card. Confirming reads the form through readCard, which validates number, holder, expiry and CVV
 * in that order. A valid card is handed to onCardValid, which subclasses override; the base
 * version saves the card and closes. A failed check shows an alert with the first bad field's
 * code.
 */
package com.valmelia.booking.lib.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.CreditCardType;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.annotations.BActionBar;
import com.valmelia.booking.lib.view.EditablePairView;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The card form: the card of the intent, or a new one. A valid card is saved for the current account.
 */
@BActionBar(home = true, menu = R.menu.ab_confirm)
@ContentView(R.layout.a_edit_credit_card)
public class EditCreditCardDetailsActivity extends BaseActivity {
    /**
     * Exactly two digits, a slash and two digits, since matches() requires the whole string to
     * fit.
     */
    private static final Pattern EXPIRY = Pattern.compile("(\\d\\d)/(\\d\\d)");

    @InjectView(R.id.epv_card_number)
    private EditablePairView numberView;
    @InjectView(R.id.epv_card_holder)
    private EditablePairView holderView;
    @InjectView(R.id.epv_card_expiry)
    private EditablePairView expiryView;
    @InjectView(R.id.epv_card_cvv)
    private EditablePairView cvvView;
    @InjectView(R.id.sp_card_type)
    private Spinner typeView;

    /**
     * The market's card types; the spinner and the selection in onCreate both use this list's
     * order.
     */
    @Inject
    private List<CreditCardType> creditCardTypes;

    @Inject
    protected CreditCardManager creditCardManager;

    /**
     * Either the intent's card, edited in place, or a new one. readCard writes into this same
     * object, so other fields it already holds are kept.
     */
    private CreditCard card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        typeView.setAdapter(new ArrayAdapter<CreditCardType>(this, android.R.layout.simple_spinner_item, creditCardTypes));
        card = getIntent().getParcelableExtra(BookingRequestFactory.EXTRA_CREDIT_CARD);
        // The CVV field is never prefilled, so it must be typed again every time. readCard checks
        // it but does not store it on the card.
        if (card != null) {
            numberView.setValue(card.getNumber());
            holderView.setValue(card.getHolder());
            expiryView.setValue(card.getExpiry());
            typeView.setSelection(creditCardTypes.indexOf(card.getType()));
        } else {
            card = new CreditCard();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_confirm) {
            try {
                // readCard throws before onCardValid on any bad field, so subclasses only receive
                // valid cards.
                onCardValid(readCard());
            } catch (ValidationException e) {
                showDialog(AlertDialogFragment.create(e));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The form's card; the exception has the code of the first bad field.
     */
    private CreditCard readCard() throws ValidationException {
        // Spaces are removed, so grouped input such as four blocks of four digits is accepted.
        // Other separators still fail the digit check.
        String number = numberView.getValue().replace(" ", "");
        // Code 0 marks no error. The else-if chain keeps only the first failing field.
        int code = 0;
        // 13 to 19 digits are required, and the Luhn check runs only when the length and digits
        // already fit.
        if (!number.matches("\\d{13,19}") || !passesLuhnCheck(number)) {
            code = ValidationException.ERROR_CC_NUMBER;
        } else if (StringUtilities.isNullOrEmpty(holderView.getValue().trim())) {
            code = ValidationException.ERROR_CC_HOLDER;
        } else if (!isValidExpiry(expiryView.getValue())) {
            code = ValidationException.ERROR_CC_EXP_DATE;
        } else if (!cvvView.getValue().matches("\\d{3,4}")) {
            code = ValidationException.ERROR_CC_CVV;
        }
        if (code != 0) {
            throw new ValidationException.Builder().code(code).build();
        }

        // Fields are written only after every check passes, so a failed attempt leaves the card
        // unchanged.
        card.setNumber(number);
        card.setHolder(holderView.getValue().trim());
        card.setExpiry(expiryView.getValue());
        card.setType((CreditCardType) typeView.getSelectedItem());
        return card;
    }

    private static boolean passesLuhnCheck(String number) {
        int sum = 0;
        // The loop walks from the rightmost digit. Digits at odd i, which are every second one
        // from the right, are doubled, and 9 is subtracted when the result exceeds 9. For "18",
        // i=0 adds 8 and i=1 doubles 1 to 2, giving a sum of 10, which passes.
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * MM/YY of a real month, this month or later.
     */
    private static boolean isValidExpiry(String expiry) {
        Matcher matcher = EXPIRY.matcher(expiry);
        if (!matcher.matches()) {
            return false;
        }
        int month = Integer.parseInt(matcher.group(1));
        // Two-digit years are read as 20YY.
        int year = 2000 + Integer.parseInt(matcher.group(2));
        Calendar now = Calendar.getInstance();
        // Both dates are counted in months. Calendar.MONTH is zero-based, so +1 lines it up with
        // the form's 1 to 12. A card ending in the current month compares equal and passes, while
        // month 00 or 13 fails the range check.
        return month >= 1 && month <= 12
                && year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    /**
     * Saves the valid card and closes the form.
     */
    protected void onCardValid(CreditCard card) {
        // Saving and closing form the base behavior; the booking and registration screens replace
        // it.
        creditCardManager.saveCreditCard(card);
        finish();
    }
}
