/*
 * Lazily created singleton over the Album DAO that lists albums by order_id or by a set of ids,
 * and finds the album linked to an entry through the EntryToAlbum table. Query failures are logged
 * or printed and yield an empty list, an empty string or null instead of exceptions. The inherited
 * dao comes from setContext or setDao, so one of them must run before the album queries.
 */
package com.prinenor.indeemo.manager;

import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.db.EntryToAlbum;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AlbumManager extends GenericManager<Album, Long> {

    private static volatile AlbumManager instance;

    private AlbumManager() {
        super(Album.class, Long.class);
    }

    /**
     * Double-checked locking: the volatile field publishes the fully built instance to other
     * threads, and the synchronized recheck keeps two racing first callers from each creating one.
     */
    public static AlbumManager instance() {
        if (instance == null) {
            synchronized (AlbumManager.class) {
                if (instance == null) {
                    instance = new AlbumManager();
                }
            }
        }
        return instance;
    }

    @Override
    public List<Album> getAll() {
        List<Album> albums = new ArrayList<Album>();
        try {
            // On SQLException the empty list created above is returned unchanged.
            albums = dao.queryBuilder().orderBy("order_id", true).query();
        } catch (SQLException e) {
            Log.e(TAG, "Error getting all albums", e);
        }
        return albums;
    }

    public List<Album> findByIds(Collection<Long> ids) {
        List<Album> albums = new ArrayList<Album>();
        try {
            QueryBuilder<Album, Long> qb = dao.queryBuilder();
            Where<Album, Long> where = qb.where();
            where.in("id", ids);
            albums = qb.orderBy("id", true).query();
        } catch (SQLException e) {
            Log.e(TAG, "Error getting albums by id", e);
        }
        return albums;
    }

    /**
     * Only the first EntryToAlbum row whose entry_id equals entry.localId is looked at; the result
     * is an empty string when there is no row, that row has no album, or the query fails.
     */
    public String getTagFor(AbstractEntry entry) {
        String tagName = "";
        try {
            Dao<EntryToAlbum, Long> entryToAlbumDao =
                    TweekabooApp.getDBHelper().getDao(EntryToAlbum.class);
            List<EntryToAlbum> results =
                    entryToAlbumDao.queryForEq("entry_id", entry.localId);
            if (results.iterator().hasNext()) {
                EntryToAlbum result = results.iterator().next();
                if (result.album != null) {
                    tagName = result.album.name;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tagName;
    }

    /**
     * Unlike getTagFor, this scans every link row for entry.localId and takes the first one with a
     * non-null album, so a later row is used when earlier ones have none; null if none qualifies
     * or the query fails.
     */
    public Album getAlbumFor(AbstractEntry entry) {
        Album album = null;
        try {
            Dao<EntryToAlbum, Long> entryToAlbumDao =
                    TweekabooApp.getDBHelper().getDao(EntryToAlbum.class);
            List<EntryToAlbum> results =
                    entryToAlbumDao.queryForEq("entry_id", entry.localId);
            for (EntryToAlbum eta : results) {
                if (eta.album != null) {
                    album = eta.album;
                    break;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return album;
    }

}
