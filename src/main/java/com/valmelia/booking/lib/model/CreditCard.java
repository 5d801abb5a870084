/*
 * Represents a saved payment card both as an ORMLite row in credit_card and as a Parcelable. Cards
 * link to an account through the integer account_id, and toString masks the number for display.
 * The Parcel constructor and writeToParcel must keep the same seven-field order.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.CreditCardDao;

/**
 * A saved payment card; account_id is the profile code of the user who saved it.
 */
@DatabaseTable(tableName = "credit_card", daoClass = CreditCardDao.class)
public class CreditCard implements Parcelable {
    @DatabaseField(generatedId = true, columnName = "_id")
    private Long localId;
    @DatabaseField(columnName = "remote_id")
    private String remoteId;
    /**
     * A primitive int, so an unset card has account id 0 rather than null.
     */
    @DatabaseField(columnName = "account_id")
    private int accountId;
    @DatabaseField(columnName = "card_number")
    private String number;
    @DatabaseField
    private String holder;
    @DatabaseField
    private String expiry;
    @DatabaseField
    private CreditCardType type;

    public CreditCard() {
    }

    /**
     * Reads the fields in writeToParcel's order: local id, remote id, account id, number, holder,
     * expiry, type.
     */
    private CreditCard(Parcel in) {
        // The local id is nullable and uses readValue to keep null, unlike accountId, which is a
        // plain int.
        localId = (Long) in.readValue(null);
        remoteId = in.readString();
        accountId = in.readInt();
        number = in.readString();
        holder = in.readString();
        expiry = in.readString();
        type = (CreditCardType) in.readSerializable();
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getHolder() {
        return holder;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    /**
     * MM/YY.
     */
    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public CreditCardType getType() {
        return type;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    /**
     * The number as a list shows it: its last four digits.
     */
    @Override
    public String toString() {
        // Keeps at most the last four characters. "123456789" gives "**** 6789". For "123",
        // Math.max stops the start index from going below zero, giving "**** 123".
        return "**** " + number.substring(Math.max(0, number.length() - 4));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(localId);
        dest.writeString(remoteId);
        dest.writeInt(accountId);
        dest.writeString(number);
        dest.writeString(holder);
        dest.writeString(expiry);
        // The type enum is written as a Serializable and cast back on read.
        dest.writeSerializable(type);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
