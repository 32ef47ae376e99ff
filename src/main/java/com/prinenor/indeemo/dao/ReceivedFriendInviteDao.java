/*
 * Persists a FriendsInvitesReceived response: every entry of its receivedInvites map is saved as a
 * ReceivedFriendInviteData row keyed by the map key.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.FriendsInvitesReceived;
import com.prinenor.indeemo.models.ReceivedFriendInviteData;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;

public class ReceivedFriendInviteDao extends WsResponseDao<ReceivedFriendInviteData, Long> {
    public ReceivedFriendInviteDao(ConnectionSource connectionSource, Class<ReceivedFriendInviteData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public ReceivedFriendInviteDao(ConnectionSource connectionSource, DatabaseTableConfig<ReceivedFriendInviteData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public ReceivedFriendInviteDao(Class<ReceivedFriendInviteData> dataClass) throws SQLException {
        super(dataClass);
    }

    @Override
    public void persistRetrievedData(Serializable data) throws SQLException {
        // Null or a response of another class fails this check and throws IllegalArgumentException
        // before the table is touched.
        if(!(data instanceof FriendsInvitesReceived)) {
            throw new IllegalArgumentException("Expected " + FriendsInvitesReceived.class);
        }
        FriendsInvitesReceived f = (FriendsInvitesReceived) data;
        for(Map.Entry<Long,ReceivedFriendInviteData> entry : f.receivedInvites.entrySet()) {
            ReceivedFriendInviteData temp = entry.getValue();
            // The id is set from the key before saving because createOrUpdate chooses between
            // insert and update by id. Repeated calls with the same response therefore update the
            // same rows rather than duplicating them.
            temp.id = entry.getKey();
            this.createOrUpdate(temp);
        }
    }
}
