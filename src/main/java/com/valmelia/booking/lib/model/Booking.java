/*
 * Models one booking both as an ORMLite row in the booking table and as a Parcelable, so the same
 * object moves between screens, the request layer and the database. Persisted fields carry
 * DatabaseField annotations; the credit card is parcelled but has no column. The copy constructor
 * lets callers derive a changed booking, such as a priced or a stored one, and leave the original
 * untouched.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.BookingDao;

/**
 * A booking: a trip from pickup to destination, its price (null until priced) and how it is paid.
 * The card it is paid with travels with it but is not stored with it.
 */
@DatabaseTable(tableName = "booking", daoClass = BookingDao.class)
public class Booking implements Parcelable {
    /**
     * Status text for a completed booking; the status field itself is stored as free text.
     */
    public static final String STATUS_COMPLETED = "COMPLETED";

    /**
     * ORMLite assigns it when the row is first created. With no setter, a booking gets a local id
     * only from the database, a parcel or a copy.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private Long localId;
    @DatabaseField(columnName = "remote_id")
    private String remoteId;
    @DatabaseField
    private String status;
    @DatabaseField
    private String pickup;
    @DatabaseField
    private String destination;
    @DatabaseField
    private Double price;
    @DatabaseField(columnName = "method_of_payment")
    private PaymentType methodOfPayment;
    @DatabaseField(columnName = "paypal_credentials")
    private String paypalCredentials;
    /**
     * Has no DatabaseField, so it is never written to the booking table; it survives only through
     * copies and parcels.
     */
    private CreditCard creditCard;

    public Booking() {
    }

    /**
     * Copies field by field, but the credit card reference is shared rather than duplicated, so
     * changing that card's fields through the copy also changes the card the original holds.
     */
    public Booking(Booking other) {
        localId = other.localId;
        remoteId = other.remoteId;
        status = other.status;
        pickup = other.pickup;
        destination = other.destination;
        price = other.price;
        methodOfPayment = other.methodOfPayment;
        paypalCredentials = other.paypalCredentials;
        creditCard = other.creditCard;
    }

    private Booking(Parcel in) {
        // readValue pairs with writeValue, which records a type tag, so a null localId or price
        // round-trips as null instead of zero.
        localId = (Long) in.readValue(null);
        remoteId = in.readString();
        status = in.readString();
        pickup = in.readString();
        destination = in.readString();
        price = (Double) in.readValue(null);
        methodOfPayment = (PaymentType) in.readSerializable();
        paypalCredentials = in.readString();
        // Passing CreditCard's class loader lets the parcel recreate the nested card written by
        // writeParcelable.
        creditCard = in.readParcelable(CreditCard.class.getClassLoader());
    }

    public Long getLocalId() {
        return localId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * A booking counts as priced exactly when price is non-null; resetPrice puts it back in the
     * unpriced state.
     */
    public boolean isPriced() {
        return price != null;
    }

    public void resetPrice() {
        price = null;
    }

    public PaymentType getMethodOfPayment() {
        return methodOfPayment;
    }

    public void setMethodOfPayment(PaymentType methodOfPayment) {
        this.methodOfPayment = methodOfPayment;
    }

    public String getPaypalCredentials() {
        return paypalCredentials;
    }

    public void setPaypalCredentials(String paypalCredentials) {
        this.paypalCredentials = paypalCredentials;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    @Override
    public String toString() {
        // Display form: pickup "Airport" and destination "Hotel" give "Airport → Hotel"; a null
        // part prints as "null".
        return pickup + " → " + destination;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the private Parcel constructor.
        dest.writeValue(localId);
        dest.writeString(remoteId);
        dest.writeString(status);
        dest.writeString(pickup);
        dest.writeString(destination);
        dest.writeValue(price);
        dest.writeSerializable(methodOfPayment);
        dest.writeString(paypalCredentials);
        dest.writeParcelable(creditCard, flags);
    }

    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
}
