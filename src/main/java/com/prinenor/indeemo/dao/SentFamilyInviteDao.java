/*
 * Persists a FamilyInvites response by saving each entry of its invitesSent map as a
 * SentFamilyInviteData row, using the map key as the row id.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.FamilyInvites;
import com.prinenor.indeemo.models.SentFamilyInviteData;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;

public class SentFamilyInviteDao extends WsResponseDao<SentFamilyInviteData, Long> {
    public SentFamilyInviteDao(ConnectionSource connectionSource, Class<SentFamilyInviteData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public SentFamilyInviteDao(ConnectionSource connectionSource, DatabaseTableConfig<SentFamilyInviteData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public SentFamilyInviteDao(Class<SentFamilyInviteData> dataClass) throws SQLException {
        super(dataClass);
    }

    @Override
    public void persistRetrievedData(Serializable data) throws SQLException {
        // Input that is null or not FamilyInvites throws IllegalArgumentException, and nothing is
        // stored.
        if(!(data instanceof FamilyInvites)) {
            throw new IllegalArgumentException("Expected " + FamilyInvites.class);
        }
        FamilyInvites f = (FamilyInvites) data;
        for(Map.Entry<Long,SentFamilyInviteData> entry : f.invitesSent.entrySet()) {
            SentFamilyInviteData temp = entry.getValue();
            // Overwriting id with the key means the key wins over any id already on the value.
            // createOrUpdate then updates or inserts that row, and rows for invites missing from
            // the map stay as they were.
            temp.id = entry.getKey();
            this.createOrUpdate(temp);
        }
    }
}
