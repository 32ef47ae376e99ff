/*
 * Persists a FamilyInvitesReceived response, turning each entry of its receivedInvites map into a
 * ReceivedFamilyInviteData row whose id is the entry's key.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.FamilyInvitesReceived;
import com.prinenor.indeemo.models.ReceivedFamilyInviteData;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;

public class ReceivedFamilyInviteDao extends WsResponseDao<ReceivedFamilyInviteData, Long> {
    public ReceivedFamilyInviteDao(ConnectionSource connectionSource, Class<ReceivedFamilyInviteData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public ReceivedFamilyInviteDao(ConnectionSource connectionSource, DatabaseTableConfig<ReceivedFamilyInviteData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public ReceivedFamilyInviteDao(Class<ReceivedFamilyInviteData> dataClass) throws SQLException {
        super(dataClass);
    }

    @Override
    public void persistRetrievedData(Serializable data) throws SQLException {
        // Rejects null or any other response type with IllegalArgumentException, so a wrongly
        // routed response writes nothing.
        if(!(data instanceof FamilyInvitesReceived)) {
            throw new IllegalArgumentException("Expected " + FamilyInvitesReceived.class);
        }
        FamilyInvitesReceived f = (FamilyInvitesReceived) data;
        for(Map.Entry<Long,ReceivedFamilyInviteData> entry : f.receivedInvites.entrySet()) {
            ReceivedFamilyInviteData temp = entry.getValue();
            // With key 15 the invite is stored as row 15, created if new or updated if already
            // present; a null value in the map would throw NullPointerException here.
            temp.id = entry.getKey();
            this.createOrUpdate(temp);
        }
    }
}
