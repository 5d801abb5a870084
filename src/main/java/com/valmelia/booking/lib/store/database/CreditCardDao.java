/*
 * Ormlite DAO for saved cards; its account queries read the current user through the static
 * Injector, so they need a logged-in user.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.LoginManager;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO of the saved cards.
 */
public class CreditCardDao extends BaseDaoImpl<CreditCard, Long> {

    public CreditCardDao(ConnectionSource connectionSource, Class<CreditCard> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public SelectHelper<CreditCard> createSelectHelper() {
        return new SelectHelper<CreditCard>(this);
    }

    public List<CreditCard> queryAllForCurrentAccount() throws SQLException {
        // One condition, account_id equal to the current profile code, bound as a parameter.
        return createSelectHelper().param("account_id", getCurrentAccountId()).query();
    }

    /**
     * The profile code of the current user.
     */
    public int getCurrentAccountId() {
        // getCurrentUser() returns null when nobody is logged in; the tests show PRIVATE gives 1
        // and BUSINESS 2.
        return Injector.getInstance().inject(LoginManager.class).getCurrentUser().getProfile().code();
    }
}
