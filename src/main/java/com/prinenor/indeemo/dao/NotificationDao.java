/*
 * Gives BaseDaoImpl's three usual constructors for NotificationData rows keyed by Long, with every
 * query and write inherited unchanged.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.NotificationData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for the notifications table, keyed by the server's notification id, with no extra steps
 * around writes.
 */
public class NotificationDao extends BaseDaoImpl<NotificationData, Long> {

    /**
     * Needs a connection source set and initialize called before the DAO can be used.
     */
    public NotificationDao(Class<NotificationData> dataClass) throws SQLException {
        super(dataClass);
    }

    public NotificationDao(ConnectionSource connectionSource, Class<NotificationData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public NotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<NotificationData> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }
}
