/*
 * Opens the app's SQLite file through OrmLite and, when the file is first created, makes the
 * Booking and CreditCard tables; one instance serves the injector.
 */
package com.valmelia.booking.lib.store.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.CreditCard;

import java.sql.SQLException;

/**
 * The device's database: stored bookings and saved cards.
 */
@Singleton
public class BookingDataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "booking.db";
    private static final int DATABASE_VERSION = 1;

    @Inject
    public BookingDataBaseHelper(Application application) {
        // The null cursor factory keeps SQLite's default; the version is compared with the one
        // stored in the file.
        super(application, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // onCreate runs only when the file is new; the checked SQLException can't leave this
            // override, so it becomes an unchecked one and creation fails.
            TableUtils.createTable(connectionSource, Booking.class);
            TableUtils.createTable(connectionSource, CreditCard.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
