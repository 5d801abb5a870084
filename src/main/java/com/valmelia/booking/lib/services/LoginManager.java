/*
 * Keeps one logged-in user in memory and in a private SharedPreferences file, and checks a new
 * user's details before registration. setCurrentUser writes the memory copy and the file together.
 * getCurrentUser reads the file back only while the memory copy is null, so after a restart the
 * first read rebuilds the user. Validation stops at the first failing rule and turns that rule's
 * code into a ValidationException.
 */
package com.valmelia.booking.lib.services;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.utils.StringUtilities;

/**
 * The logged-in user, kept on the device, and the checks of a new user's details.
 */
@Singleton
public class LoginManager {
    /**
     * Name of the preferences file that holds the user's fields, one string per key.
     */
    private static final String PREFERENCES = "current_user";

    @Inject
    private Application application;

    private UserDetails currentUser;

    /**
     * The logged-in user, or null.
     */
    public UserDetails getCurrentUser() {
        // The file is read only when nothing is cached; a stored login marks a saved user, and
        // without one the result stays null.
        if (currentUser == null) {
            SharedPreferences preferences = getPreferences();
            if (preferences.contains("login")) {
                AuthenticationInfo info = new AuthenticationInfo();
                info.setLogin(preferences.getString("login", null));
                info.setPassword(preferences.getString("password", null));
                // valueOf expects the enum name that setCurrentUser writes; a file holding a login
                // but no profile would make it fail.
                info.setProfile(Profile.valueOf(preferences.getString("profile", null)));
                info.setAccountNumber(preferences.getString("account_number", null));
                currentUser = new UserDetails();
                currentUser.setAuthenticationInfo(info);
                currentUser.setName(preferences.getString("name", null));
                currentUser.setEmail(preferences.getString("email", null));
                currentUser.setPhone(preferences.getString("phone", null));
            }
        }
        return currentUser;
    }

    /**
     * Sets the logged-in user (on login, or with edited details) and keeps it on the device.
     */
    public void setCurrentUser(UserDetails user) {
        currentUser = user;
        AuthenticationInfo info = user.getAuthenticationInfo();
        // user, its AuthenticationInfo and that profile must be non-null, as each is read here;
        // commit writes the file before returning.
        getPreferences().edit()
                .putString("login", info.getLogin())
                .putString("password", info.getPassword())
                .putString("profile", info.getProfile().name())
                .putString("account_number", info.getAccountNumber())
                .putString("name", user.getName())
                .putString("email", user.getEmail())
                .putString("phone", user.getPhone())
                .commit();
    }

    /**
     * Checks a new user's details; the exception has the code of the first bad field.
     */
    public void preregistrationValidation(UserDetails details) throws ValidationException {
        // 0 stands for no failure, so the throw below happens only when a rule has set a code.
        int code = 0;
        if (StringUtilities.isNullOrEmpty(details.getName())) {
            code = ValidationException.ERROR_P_NAME;
        } else if (details.getProfile() == Profile.PRIVATE) {
            if (StringUtilities.isNullOrEmpty(details.getPhone())) {
                code = ValidationException.ERROR_P_EMPTY_PHONE;
            } else if (!Patterns.PHONE.matcher(details.getPhone()).matches()) {
                code = ValidationException.ERROR_P_PHONE;
            }
        } else if (StringUtilities.isNullOrEmpty(details.getEmail())
                || !Patterns.EMAIL_ADDRESS.matcher(details.getEmail()).matches()) {
            code = ValidationException.ERROR_P_EMAIL;
        } else if (StringUtilities.isNullOrEmpty(details.getAuthenticationInfo().getAccountNumber())) {
            code = ValidationException.ERROR_P_AC_NUMBER;
        }

        if (code != 0) {
            throw new ValidationException.Builder().code(code).build();
        }
    }

    private SharedPreferences getPreferences() {
        return application.getSharedPreferences(PREFERENCES, 0);
    }
}
