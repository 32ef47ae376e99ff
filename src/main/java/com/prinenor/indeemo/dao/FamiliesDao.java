/*
 * Stores a Families web-service response: each entry of its families map is saved as a
 * FamiliesData row through the inherited createOrUpdate.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.Families;
import com.prinenor.indeemo.models.FamiliesData;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class FamiliesDao extends WsResponseDao<FamiliesData, Long> {
    public FamiliesDao(ConnectionSource connectionSource, Class<FamiliesData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public FamiliesDao(ConnectionSource connectionSource, DatabaseTableConfig<FamiliesData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public FamiliesDao(Class<FamiliesData> dataClass) throws SQLException {
        super(dataClass);
    }

    @Override
    public void persistRetrievedData(Serializable data) throws SQLException {
        // Any other type, and null, fails the instanceof check and raises IllegalArgumentException
        // before anything is written.
        if(!(data instanceof Families)) {
            throw new IllegalArgumentException("Expected " + Families.class);
        }
        Families f = (Families) data;
        Iterator<Map.Entry<Long,FamiliesData>> iterator = f.families.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<Long,FamiliesData> entry = iterator.next();
            // The map key becomes the row id, so an entry keyed 7 is saved with id 7 and
            // createOrUpdate either updates the existing row 7 or inserts it; rows absent from the
            // map are left alone.
            entry.getValue().id = entry.getKey();
            this.createOrUpdate(entry.getValue());
        }
    }
}
