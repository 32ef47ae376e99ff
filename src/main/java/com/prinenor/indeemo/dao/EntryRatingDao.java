/*
 * Supplies the standard DAO for EntryRating rows keyed by Long. The create, createOrUpdate and
 * update overrides only forward to BaseDaoImpl, so writes add no steps of their own. Matching a
 * rating to its entry happens in EntryDao's hooks, not here.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.EntryRating;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class EntryRatingDao extends BaseDaoImpl<EntryRating, Long> {

    /**
     * Leaves the connection source to be set and initialize called before use, as BaseDaoImpl
     * requires.
     */
    public EntryRatingDao(Class<EntryRating> dataClass) throws SQLException {
        super(dataClass);
    }

    public EntryRatingDao(ConnectionSource connectionSource, Class<EntryRating> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public EntryRatingDao(ConnectionSource connectionSource, DatabaseTableConfig<EntryRating> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public int create(EntryRating data) throws SQLException {
        return super.create(data);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(EntryRating data) throws SQLException {
        return super.createOrUpdate(data);
    }

    @Override
    public int update(EntryRating data) throws SQLException {
        return super.update(data);
    }
}
