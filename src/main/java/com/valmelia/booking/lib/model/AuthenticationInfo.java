/*
 * Holds what a user logs in with as a mutable bean that can travel in a Bundle or Intent.
 * writeToParcel and the private Parcel constructor must handle the four fields in the same order,
 * and CREATOR rebuilds instances through that constructor.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a user logs in with: the login (phone or e-mail), password, profile and business account number.
 */
public class AuthenticationInfo implements Parcelable {
    private String login;
    private String password;
    private Profile profile;
    private String accountNumber;

    public AuthenticationInfo() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them: login, password,
     * profile, account number. Changing one side without the other shifts every later field.
     */
    private AuthenticationInfo(Parcel in) {
        login = in.readString();
        password = in.readString();
        // The profile enum travels as a Serializable, so the cast recovers the constant that
        // writeToParcel wrote.
        profile = (Profile) in.readSerializable();
        accountNumber = in.readString();
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(password);
        dest.writeSerializable(profile);
        dest.writeString(accountNumber);
    }

    public static final Creator<AuthenticationInfo> CREATOR = new Creator<AuthenticationInfo>() {
        @Override
        public AuthenticationInfo createFromParcel(Parcel in) {
            return new AuthenticationInfo(in);
        }

        @Override
        public AuthenticationInfo[] newArray(int size) {
            return new AuthenticationInfo[size];
        }
    };
}
