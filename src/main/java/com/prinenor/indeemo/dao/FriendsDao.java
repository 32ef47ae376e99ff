/*
 * Saves a Friends web-service response by writing each FriendsData value of its friends map as a
 * row, keyed by the map's Long key.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.Friends;
import com.prinenor.indeemo.models.FriendsData;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;

public class FriendsDao extends WsResponseDao<FriendsData, Long> {

    public FriendsDao(ConnectionSource connectionSource, Class<FriendsData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public FriendsDao(ConnectionSource connectionSource, DatabaseTableConfig<FriendsData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public FriendsDao(Class<FriendsData> dataClass) throws SQLException {
        super(dataClass);
    }

    @Override
    public void persistRetrievedData(Serializable data) throws SQLException {
        // Non-Friends input, null included, is rejected with IllegalArgumentException before any
        // write.
        if(!(data instanceof Friends)) {
            throw new IllegalArgumentException("Expected " + Friends.class);
        }
        Friends f = (Friends) data;
        for(Map.Entry<Long, FriendsData> entry : f.friends.entrySet()) {
            // Copying the key into id makes createOrUpdate update the row with that id or insert
            // it. Each entry is saved separately, so a SQLException midway leaves the earlier ones
            // stored.
            entry.getValue().id = entry.getKey();
            this.createOrUpdate(entry.getValue());
        }
    }
}
