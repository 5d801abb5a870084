/*
 * Reads, saves and deletes CreditCard rows through the CreditCardDao that the injected
 * BookingDataBaseHelper supplies, scoped by account id. Each method fetches the DAO afresh and
 * catches SQLException by logging it. After an error, reads return an empty list or false, and
 * writes do nothing and report nothing to the caller. Only saveCreditCard is synchronized, so the
 * lookup-then-write sequence of one save cannot interleave with another save on this singleton.
 */
package com.valmelia.booking.lib.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.CreditCardDao;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

@Singleton
public class CreditCardManager {
    private static final String TAG = StringUtilities.tag(CreditCardManager.class);

    @Inject
    private BookingDataBaseHelper dataBaseHelper;

    /**
     * Guice builds the one instance through this private constructor, and field injection then
     * fills dataBaseHelper.
     */
    @Inject
    private CreditCardManager() {
    }

    /**
     * Returns only the current account's cards. On a database error it logs a warning and returns
     * an immutable empty list, so callers must not add to the result.
     */
    public List<CreditCard> getCreditCards() {
        List<CreditCard> result;

        try {
            CreditCardDao dao = dataBaseHelper.getDao(CreditCard.class);
            result = dao.queryAllForCurrentAccount();
        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * A null card is ignored. The card is saved under the current account. A card whose number
     * already exists for the current account takes over that row's remote and local ids, so
     * createOrUpdate overwrites the row instead of adding a duplicate.
     */
    public synchronized void saveCreditCard(CreditCard toSave) {
        if (toSave != null) {
            try {
                CreditCardDao dao = dataBaseHelper.getDao(CreditCard.class);
                // Matches on both number and current account, so the same number under another
                // account is treated as a new card.
                List<CreditCard> cards = dao.createSelectHelper().param("card_number", toSave.getNumber()).
                        param("account_id", dao.getCurrentAccountId()).query();
                // Set before the write even when no match is found, so a new row is also owned by
                // the current account.
                toSave.setAccountId(dao.getCurrentAccountId());
                if (!Utilities.isNullOrEmpty(cards)) {
                    // If several rows share the number, only the first one's ids are reused.
                    CreditCard exist = cards.get(0);
                    toSave.setRemoteId(exist.getRemoteId());
                    toSave.setLocalId(exist.getLocalId());
                }
                dao.createOrUpdate(toSave);
            } catch (SQLException e) {
                ApplicationLog.e(TAG, "error", e);
            }
        }
    }

    public void cleanCreditCards(Profile profile){
        try {
            CreditCardDao dao = dataBaseHelper.getDao(CreditCard.class);
            DeleteBuilder<CreditCard, Long> deleteBuilder = dao.deleteBuilder();
            // Deletes every row whose account_id equals profile.code(). A null profile throws
            // NullPointerException, which this catch does not handle.
            deleteBuilder.where().in("account_id", profile.code());
            deleteBuilder.delete();
        } catch (SQLException e) {
            ApplicationLog.e(TAG, "error", e);
        }
    }

    public boolean isCardExists(CreditCard card){
        try {
            CreditCardDao dao = dataBaseHelper.getDao(CreditCard.class);
            // Matches remote_id across all accounts, not only the current one.
            List<CreditCard> list = dao.createSelectHelper().param("remote_id", card.getRemoteId()).query();
            if(list.size() > 0)
                return true;
            else
                return false;
        } catch (SQLException e) {
            ApplicationLog.e(TAG, "error", e);
        }
        // Reached only after an error, so a failed query looks the same to callers as a card that
        // was not found.
        return false;
    }
}
