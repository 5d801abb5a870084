/*
 * Login screen for private and business users. The mode from the intent hides the unused field:
 * business users enter an e-mail, private users a phone number. Confirming builds
 * AuthenticationInfo with the matching Profile and sends a login request behind a progress dialog.
 * Success stores the returned user as the current user and opens the home screen in a cleared
 * task. A failure swaps the progress dialog for an alert.
 */
package com.valmelia.booking.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.network.datadroid.requestmanager.Request;
import com.valmelia.booking.lib.network.datadroid.requestmanager.RequestManager;
import com.valmelia.booking.lib.utils.annotations.BActionBar;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;
import com.valmelia.booking.lib.view.EditablePairView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Log in: private users by phone (mode_key 1), business users by e-mail (2), with the password.
 */
@BActionBar(home = true, menu = R.menu.ab_confirm)
@ContentView(R.layout.a_login)
public class LoginActivity extends BaseActivity implements RequestManager.RequestCallback {

    @InjectView(R.id.epv_phone)
    private EditablePairView phoneView;
    @InjectView(R.id.epv_email)
    private EditablePairView emailView;
    @InjectView(R.id.epv_password)
    private EditablePairView passwordView;

    /**
     * Read once in onCreate; it decides both the visible field and the profile sent.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to private when the intent has no mode. Any value other than MODE_BUSINESS is
        // handled as private, both here and when logging in.
        mode = getIntent().getIntExtra(RegistryActivity.MODE_KEY, RegistryActivity.MODE_PRIVATE);
        (mode == RegistryActivity.MODE_BUSINESS ? phoneView : emailView).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_confirm) {
            AuthenticationInfo info = new AuthenticationInfo();
            boolean business = mode == RegistryActivity.MODE_BUSINESS;
            info.setProfile(business ? Profile.BUSINESS : Profile.PRIVATE);
            // The login comes from whichever field the mode left visible.
            info.setLogin((business ? emailView : phoneView).getValue());
            info.setPassword(passwordView.getValue());
            // The progress dialog is shown before the request and dismissed in every callback.
            showDialog(ProgressDialogFragment.createProgressDialog());
            executeRequest(BookingRequestFactory.loginRequest(info), this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        dismissDialog(ProgressDialogFragment.class);
        // The user is stored before navigating, so the home screen already finds a current user.
        // Precondition: the result holds UserDetails under EXTRA_USER_DETAILS.
        loginManager.setCurrentUser(resultData.<UserDetails>getParcelable(BookingRequestFactory.EXTRA_USER_DETAILS));
        // The new task flags clear the stack, so back from home does not return to the login
        // screen.
        getNavigationManager().open(new NavigationToken(HomeActivity.class),
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public void onRequestCommunicationError(Request request, BookingException ex) {
        dismissDialog(ProgressDialogFragment.class);
        showDialog(AlertDialogFragment.create(ex));
    }

    @Override
    public void onRequestCustomError(Request request, Throwable throwable) {
        // Other errors are wrapped, so they show the same alert as communication errors.
        onRequestCommunicationError(request, new BookingException(throwable));
    }
}
