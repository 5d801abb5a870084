/*
 * Wraps one warning text from a pricing reply as an immutable Parcelable. Only the text is
 * parcelled, and CREATOR passes it straight back to the constructor.
 */
package com.valmelia.booking.lib.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A warning of the booking service about a price.
 */
public class Warning implements Parcelable {
    private final String text;

    public Warning(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Creator<Warning> CREATOR = new Creator<Warning>() {
        @Override
        public Warning createFromParcel(Parcel in) {
            // Reads the single string that writeToParcel wrote.
            return new Warning(in.readString());
        }

        @Override
        public Warning[] newArray(int size) {
            return new Warning[size];
        }
    };
}
