/*
 * Persists a FriendsInvites response, saving each entry of its invitesSent map as a
 * SentFriendInviteData row identified by the map key.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.FriendsInvites;
import com.prinenor.indeemo.models.SentFriendInviteData;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;

public class SentFriendInviteDao extends WsResponseDao<SentFriendInviteData, Long> {
    public SentFriendInviteDao(ConnectionSource connectionSource, Class<SentFriendInviteData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public SentFriendInviteDao(ConnectionSource connectionSource, DatabaseTableConfig<SentFriendInviteData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public SentFriendInviteDao(Class<SentFriendInviteData> dataClass) throws SQLException {
        super(dataClass);
    }

    @Override
    public void persistRetrievedData(Serializable data) throws SQLException {
        // Null or any other response type is refused with IllegalArgumentException before any row
        // is written.
        if(!(data instanceof FriendsInvites)) {
            throw new IllegalArgumentException("Expected " + FriendsInvites.class);
        }
        FriendsInvites f = (FriendsInvites) data;
        for(Map.Entry<Long,SentFriendInviteData> entry : f.invitesSent.entrySet()) {
            SentFriendInviteData temp = entry.getValue();
            // For an entry keyed 3 the value gets id 3, and createOrUpdate inserts or updates row
            // 3. Entries are written one by one, so a SQLException stops the loop with the earlier
            // entries already saved.
            temp.id = entry.getKey();
            this.createOrUpdate(temp);
        }
    }
}
