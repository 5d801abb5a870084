/*
 * Runs a sign-up form in one of two modes, private or business, chosen by an int intent extra.
 * Text watchers record which fields hold text and invalidate the menu, and onPrepareOptionsMenu
 * then enables Confirm only when that mode's required fields are filled. Confirm builds
 * UserDetails, validates them locally and sends a request while a progress dialog is shown.
 * Private sign-up sends a validation request whose result opens card entry. Business sign-up
 * registers at once, shows a dialog, and returns to the business login screen.
 */
package com.valmelia.booking.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextWatcher;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.dialogs.DialogListener;
import com.valmelia.booking.lib.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.log.Event;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.network.datadroid.requestmanager.Request;
import com.valmelia.booking.lib.network.datadroid.requestmanager.RequestManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.annotations.BActionBar;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;
import com.valmelia.booking.lib.view.EditablePairView;
import com.valmelia.booking.lib.view.JellyBeanActionBarWorkaround;
import com.valmelia.booking.lib.view.LabeledDrawable;
import com.valmelia.booking.lib.view.TextWatchAdapter;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@BActionBar(menu = R.menu.ab_confirm)
@ContentView(R.layout.a_registry)
public class RegistryActivity extends BaseActivity implements RequestManager.RequestCallback, DialogListener {

    public static final String MODE_KEY = "mode_key";
    public static final int MODE_PRIVATE = 1;
    public static final int MODE_BUSINESS = 2;

    public static final String EXTRA_REGISTER_DETAILS = "register_details";
    private static final String DIALOG_PASSWORD_SENT = "dialog_password";

    @Inject
    private LoginManager lm;

    @InjectView(R.id.epv_email)
    private EditablePairView emailView;
    @InjectView(R.id.epv_account_no)
    private EditablePairView accountNumberView;
    @InjectView(R.id.epv_name)
    private EditablePairView nameView;
    @InjectView(R.id.epv_phone)
    private EditablePairView phoneView;
    @InjectView(R.id.ll_account_no)
    private View accountNoContainer;
    @InjectView(R.id.tv_business_account_hint)
    private View businessAccountHintView;
    @InjectView(R.id.tv_private_account_hint)
    private View privateAccountHintView;

    /**
     * These flags are only ever set by the text watchers below. They start false, so Confirm stays
     * disabled until the user types into each required field.
     */
    private boolean emailFilled;
    private boolean nameFilled;
    private boolean phoneFilled;
    private boolean accountNumberFilled;

    private int currentMode;

    /**
     * Each watcher updates its flag and calls supportInvalidateOptionsMenu, so
     * onPrepareOptionsMenu recomputes the Confirm item's enabled state on every keystroke.
     */
    private TextWatcher watchName = new TextWatchAdapter() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameFilled = !StringUtilities.isNullOrEmpty(s);
            supportInvalidateOptionsMenu();
        }
    };
    private TextWatcher watchPhone = new TextWatchAdapter() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phoneFilled = !StringUtilities.isNullOrEmpty(s);
            supportInvalidateOptionsMenu();
        }
    };

    private TextWatcher watchAccountNumber = new TextWatchAdapter() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            accountNumberFilled = !StringUtilities.isNullOrEmpty(s);
            supportInvalidateOptionsMenu();
        }
    };

    private TextWatcher watchEmail = new TextWatchAdapter() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            emailFilled = !StringUtilities.isNullOrEmpty(s);
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         accountNumberView.setOnTextChangeListener(watchAccountNumber);
         nameView.setOnTextChangeListener(watchName);
         phoneView.setOnTextChangeListener(watchPhone);
         emailView.setOnTextChangeListener(watchEmail);

        // A missing MODE_KEY gives 0, which matches neither mode. updateMode then leaves the
        // layout's default visibility, and onPrepareOptionsMenu leaves menuLabelId at 0.
        currentMode = getIntent().getExtras().getInt(MODE_KEY);
        
        updateMode(currentMode);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_confirm:
                handled = true;
                register();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Business mode shows the account number row and the business hint. Private mode hides the row
     * and shows the private hint.
     */
    private void updateMode(int mode) {
        switch (mode) {
        case MODE_PRIVATE:
            accountNoContainer.setVisibility(View.GONE);
            businessAccountHintView.setVisibility(View.GONE);
            privateAccountHintView.setVisibility(View.VISIBLE);
            break;
        case MODE_BUSINESS:
            accountNoContainer.setVisibility(View.VISIBLE);
            businessAccountHintView.setVisibility(View.VISIBLE);
            privateAccountHintView.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        int menuLabelId = 0;
        switch (currentMode) {
            case MODE_PRIVATE:
                menuLabelId = R.string.menu_continue;
                break;
            case MODE_BUSINESS:
                menuLabelId = R.string.menu_register;
                break;
        }

        MenuItem item = menu.findItem(R.id.menu_confirm);
        // The confirm item is drawn as an icon with a text label. If currentMode
        // is neither constant, menuLabelId stays 0 and getString fails.
        item.setIcon(JellyBeanActionBarWorkaround.createActionBarDrawable(this, getString(menuLabelId), item.getIcon(), LabeledDrawable.RIGHT, R.color.text_white_selector));

        // Business mode needs account number, name and email. Private mode needs name and phone.
        // For example, in private mode with a name typed but no phone, this gives (true) && true
        // && (false) && (true), which is false.
        item.setEnabled((currentMode != MODE_BUSINESS || accountNumberFilled) && nameFilled && (currentMode != MODE_PRIVATE || phoneFilled) && (currentMode != MODE_BUSINESS || emailFilled));

        return true;
    }

    private void register() {
        try {
            String account = accountNumberView.getValue();
            // The profile comes from whether the account field has text, not from currentMode.
            // "12345" gives BUSINESS, and an empty field gives PRIVATE.
            Profile profile = account.length() > 0 ? Profile.BUSINESS : Profile.PRIVATE;
            UserDetails registerDetails = createUserDetails(profile, account);

            // Local validation failures throw ValidationException, which is shown as an alert
            // before any dialog or request starts.
            lm.preregistrationValidation(registerDetails);

            boolean creditCardRequired = profile == Profile.PRIVATE;
            // Private users are only validated here, and card entry finishes their sign-up.
            // Business users are registered at once, with null as the second argument.
            final Request request =  creditCardRequired ? BookingRequestFactory.validateUserDataRequest(registerDetails) : BookingRequestFactory.registerUserRequest(registerDetails, null);

            showDialog(ProgressDialogFragment.createProgressDialog());

            executeRequest(request, this);
        } catch (ValidationException e) {
            showDialog(new AlertDialogFragment.Builder().exception(e).build());
        }
    }

    private void continueRegistration(UserDetails registerDetails) {
        // Passes the details returned by the validation request, not the local copy, to
        // CreditCardRegistrationActivity.
        getNavigationManager().open(new NavigationToken(CreditCardRegistrationActivity.class).putParam(EXTRA_REGISTER_DETAILS, registerDetails));
    }

    private UserDetails createUserDetails(Profile profile, String account) {
        AuthenticationInfo authenticationInfo = new AuthenticationInfo();
        authenticationInfo.setProfile(profile);

        UserDetails userDetails = new UserDetails();
        userDetails.setAuthenticationInfo(authenticationInfo);

        // An empty account is not stored, so a private profile has no account number.
        if (account != null && account.length() > 0) {
            authenticationInfo.setAccountNumber(account);
        }

        if (emailView != null) {
            userDetails.setEmail(emailView.getValue());
        }

        if (phoneView != null) {
            userDetails.setPhone(phoneView.getValue());
        }

        if (nameView != null) {
            userDetails.setName(nameView.getValue());
        }

        // The login is the email for business profiles and the phone for private ones.
        switch (profile) {
            case BUSINESS:
                authenticationInfo.setLogin(userDetails.getEmail());
                break;
            case PRIVATE:
                authenticationInfo.setLogin(userDetails.getPhone());
                break;
            default:
                // unexpected
                throw new IllegalStateException();
        }

        return userDetails;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // The progress dialog shown in register is closed before any outcome is handled, so it
        // never stays on screen.
        dismissDialog(ProgressDialogFragment.class);

        // The validation's result leads on to card entry. Any other type means this activity got
        // a request it never sent.
        switch (request.getRequestType()) {
            case BookingRequestFactory.REQUEST_REGISTER_USER: {
                showDialog(new AlertDialogFragment.Builder().message(getString(R.string.registration_succeed)).positiveButton(getString(R.string.ok)).cancelable(false).build(DIALOG_PASSWORD_SENT));

                // Only business users send this request; private ones are logged after card entry.
                if (currentMode == MODE_BUSINESS) {
                    ApplicationLog.logEvent(Event.EVENT_REGISTER_USER, null);
                }
            } break;
            case BookingRequestFactory.REQUEST_VALIDATE_USER_DATA: {
                // The validated UserDetails come back as a parcelable in the request itself.
                UserDetails details = request.getParcelable(BookingRequestFactory.EXTRA_USER_DETAILS);
                continueRegistration(details);
            } break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onRequestCommunicationError(Request request, BookingException ex) {
        dismissDialog(ProgressDialogFragment.class);

        showDialog(new AlertDialogFragment.Builder().exception(ex).build());
    }

    @Override
    public void onRequestCustomError(Request request, Throwable throwable) {
        // Custom errors are wrapped in a BookingException, so they follow the same
        // dismiss-and-alert path as communication errors.
        onRequestCommunicationError(request, new BookingException(throwable));
    }


    @Override
    public void onClick(DialogFragment fragment, String dialogId, int which) {
        // After a successful registration, the new-task and clear-task flags reset the back stack
        // to the login screen in business mode.
        if (DIALOG_PASSWORD_SENT.equals(dialogId)) {
            getNavigationManager().open(new NavigationToken(LoginActivity.class).putParam(MODE_KEY, MODE_BUSINESS),  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    @Override
    public void onClose(DialogFragment fragment) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // Runs after the base class has built the menu, so it acts on the finished action bar.
        JellyBeanActionBarWorkaround.makeCompatible(this);

        return result;
    }
}
