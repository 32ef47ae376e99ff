/*
 * Saves a downloaded album list. Each entry of the response's tags map, keyed by album id, becomes
 * an Album built from its title, order_id and enable_rating strings, and each is created or
 * updated one at a time.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.ws.AlbumResponseModel;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class AlbumDao extends WsResponseDao<Album, Long> {
    public AlbumDao(Class<Album> dataClass) throws SQLException {
        super(dataClass);
    }

    public AlbumDao(ConnectionSource connectionSource, Class<Album> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public AlbumDao(ConnectionSource connectionSource, DatabaseTableConfig<Album> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }


    @Override
    public void persistRetrievedData(Serializable data) throws SQLException {
        for (Map.Entry<Long, HashMap<String, String>> album : ((AlbumResponseModel) data).tags.entrySet()) {
            String title = album.getValue().get("title");
            String order_id = album.getValue().get("order_id");
            String enable_rating = album.getValue().get("enable_rating");
            Album toSave = new Album(album.getKey(), title, order_id, enable_rating);
            TweekabooApp.getDBHelper().getDao(Album.class).createOrUpdate(toSave);
        }
    }
}
