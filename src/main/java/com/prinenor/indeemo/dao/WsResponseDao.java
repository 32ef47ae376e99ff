package com.prinenor.indeemo.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A DAO that can store what a web-service call returned. Each subclass knows the one response
 * model it accepts and turns it into rows of its table.
 */
public abstract class WsResponseDao<T, ID> extends BaseDaoImpl<T, ID> {

    protected WsResponseDao(Class<T> dataClass) throws SQLException {
        super(dataClass);
    }

    protected WsResponseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    protected WsResponseDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Stores the rows held by data, a response model of the type this DAO expects.
     */
    public abstract void persistRetrievedData(Serializable data) throws SQLException;
}
