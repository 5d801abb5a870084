/*
 * Groups a user's authentication info with name, e-mail and phone so the whole user can be passed
 * as one Parcelable, for example as a login result or as registration input. The authentication
 * info is nested as its own Parcelable.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user: authentication info and contact details.
 */
public class UserDetails implements Parcelable {
    private AuthenticationInfo authenticationInfo;
    private String name;
    private String email;
    private String phone;

    public UserDetails() {
    }

    private UserDetails(Parcel in) {
        // Uses AuthenticationInfo's class loader so the nested object written by writeParcelable
        // can be recreated. It must stay first, matching writeToParcel.
        authenticationInfo = in.readParcelable(AuthenticationInfo.class.getClassLoader());
        name = in.readString();
        email = in.readString();
        phone = in.readString();
    }

    public AuthenticationInfo getAuthenticationInfo() {
        return authenticationInfo;
    }

    public void setAuthenticationInfo(AuthenticationInfo authenticationInfo) {
        this.authenticationInfo = authenticationInfo;
    }

    /**
     * Delegates to the authentication info, so that info must be set before this is called.
     */
    public Profile getProfile() {
        return authenticationInfo.getProfile();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(authenticationInfo, flags);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
    }

    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };
}
