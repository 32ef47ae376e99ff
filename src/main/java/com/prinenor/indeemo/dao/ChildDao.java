/*
 * Stores a children web-service response in the Child table. persistRetrievedData accepts only a
 * ChildrenResponseModel and passes each child in its map to createOrUpdate, so known children are
 * updated and new ones inserted; an empty map writes nothing. Any other object, or null, fails the
 * instanceof check and throws IllegalArgumentException.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.ws.ChildrenResponseModel;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;

public class ChildDao extends WsResponseDao<Child, Long> {

    public ChildDao(Class<Child> dataClass) throws SQLException {
        super(dataClass);
    }

    public ChildDao(ConnectionSource connectionSource, Class<Child> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public ChildDao(ConnectionSource connectionSource, DatabaseTableConfig<Child> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public void persistRetrievedData(Serializable data) throws SQLException {
        if (data instanceof ChildrenResponseModel) {
            ChildrenResponseModel childrenResponse = (ChildrenResponseModel) data;

            for (Child child : childrenResponse.children.values()) {
                createOrUpdate(child);
            }
        } else {
            throw new IllegalArgumentException("Expected " + ChildrenResponseModel.class);
        }
    }
}
