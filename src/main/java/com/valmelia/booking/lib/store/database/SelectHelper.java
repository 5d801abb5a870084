/*
 * Collects column-value pairs, then builds one OrmLite query that joins them with AND.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects the rows whose columns equal all the given values; the values are bound as parameters.
 */
public class SelectHelper<T> {
    private final Dao<T, Long> dao;
    /**
     * Insertion order fixes the order of the AND terms; a second param on the same column replaces
     * its value.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public SelectHelper(Dao<T, Long> dao) {
        this.dao = dao;
    }

    public SelectHelper<T> param(String column, Object value) {
        params.put(column, value);
        return this;
    }

    public List<T> query() throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        Where<T, Long> where = null;
        // The first pair opens the WHERE and later ones chain with and():
        // param("a",1).param("b",2) gives a = ? AND b = ?. With no pairs no WHERE is built and
        // every row comes back.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            where = (where == null ? builder.where() : where.and()).eq(param.getKey(), new SelectArg(param.getValue()));
        }
        return builder.query();
    }
}
