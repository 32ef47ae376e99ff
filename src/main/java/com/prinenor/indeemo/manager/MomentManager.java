/*
 * Singleton for Entry rows (moments) that adds ordered listing, per-album listing, bulk status
 * updates and cleanup to GenericManager. The shared sortChronologically flag decides which of the
 * added and coordinatedDate columns sorts first, both descending, for getAll, getEntriesByAlbum
 * and, through getAll, getEntryById. The EntryToAlbum and Attachment DAOs are fetched from the
 * app's database helper on each call. SQL failures are logged or printed and give an empty list,
 * null or no change.
 */
package com.prinenor.indeemo.manager;

import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.dao.EntryDao;
import com.prinenor.indeemo.models.Attachment;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.db.EntryToAlbum;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class MomentManager extends GenericManager<Entry, Long> {

    private static volatile MomentManager instance;
    /**
     * Defaults to false, so lists sort by added first and coordinatedDate second.
     */
    private boolean sortChronologically = false;

    private MomentManager() {
        super(Entry.class, Long.class);
    }

    public boolean isSortChronologically() {
        return sortChronologically;
    }

    public void setSortChronologically(boolean sortChronologically) {
        this.sortChronologically = sortChronologically;
    }

    /**
     * Always returns the column getFirstSort did not pick, so the two keys swap together. Example:
     * with the flag true, getAll orders by coordinatedDate descending, then added descending.
     */
    private String getSecondSort() {
        return (sortChronologically) ? "added" : "coordinatedDate";
    }

    private String getFirstSort() {
        return (sortChronologically) ? "coordinatedDate" : "added";
    }

    public static MomentManager instance() {
        if (instance == null) {
            synchronized (MomentManager.class) {
                if (instance == null) {
                    instance = new MomentManager();
                }
            }
        }
        return instance;
    }

    @Override
    public List<Entry> getAll() {
        List<Entry> entries = new ArrayList<Entry>();
        try {
            entries = dao.queryBuilder()
                    .orderBy(getFirstSort(), false)
                    .orderBy(getSecondSort(), false)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return entries;
    }

    public void removeMomentsNotFromIdList(Collection<Long> ids) {
        try {
            DeleteBuilder<Entry, Long> db = dao.deleteBuilder();
            // Deletes every entry whose id is not in ids, except rows whose syncStatus is 2, which
            // are kept whatever their id; the HashSet drops duplicate ids before they form the NOT
            // IN list.
            db.where().notIn("id", new HashSet(ids).toArray()).and().not().eq("syncStatus", 2);
            db.delete();
        } catch (SQLException e) {
            Log.e(TAG, "Error removing deleted moments", e);
        }
    }

    /**
     * Loads every entry through getAll and scans for a matching id (not localId), so it reads the
     * whole table; returns null when nothing matches, including after a failed query.
     */
    public Entry getEntryById(long id) {
        List<Entry> entries = getAll();
        Entry result = null;
        for (Entry e : entries) {
            if (e.id == id) {
                result = e;
                break;
            }
        }
        return result;
    }

    /**
     * Joins Entry with the EntryToAlbum rows for this album whose orderBy column is 0, so links
     * with any other value are left out; the result follows the current sort order.
     */
    public List<Entry> getEntriesByAlbum(long albumId) {
        List<Entry> entryList = new ArrayList<Entry>();
        try {
            Dao<EntryToAlbum, Long> entryToAlbumDao =
                    TweekabooApp.getDBHelper().getDao(EntryToAlbum.class);
            QueryBuilder<EntryToAlbum, Long> entryQb = entryToAlbumDao.queryBuilder();
            Where<EntryToAlbum, Long> where = entryQb.where();
            where.eq("album_id", albumId).and().eq("orderBy", 0);
            QueryBuilder<Entry, Long> qb = dao.queryBuilder();
            qb.orderBy(getFirstSort(), false);
            qb.orderBy(getSecondSort(), false);
            entryList = qb.join(entryQb).query();
        } catch (SQLException e) {
            Log.e(TAG, "Error load entries by album", e);
        }
        return entryList;
    }

    /**
     * Deletes every Attachment row whose entry_id is the entry's localId, then clears the
     * in-memory attachment and localPhotoUrl; these field changes reach the database only if the
     * entry is saved later. If the delete throws, the entry object is left as it was.
     */
    public void removeAttachmentForMoment(Entry entry) {
        Dao<Attachment, Long> attachmentDao = null;
        try {
            attachmentDao = TweekabooApp.getDBHelper().getDao(Attachment.class);
            DeleteBuilder<Attachment, Long> ab = attachmentDao.deleteBuilder();
            Where<Attachment, Long> attachDwhere = ab.where();
            attachDwhere.eq("entry_id", entry.localId);
            ab.delete();

            entry.setAttachment(null);
            entry.localPhotoUrl = "";
        } catch (SQLException e) {
            Log.e(TAG, "Error removing attachment", e);
        }
    }

    public List<Entry> getPhotoMoments() {
        List<Entry> list = new ArrayList<Entry>();
        try {
            list = dao.queryBuilder().where().eq("attachmentType", "photo").query();
        } catch (SQLException e) {
            Log.e(TAG, "Error getting entries with photo", e);
        }
        return list;
    }

    /**
     * One UPDATE, matched by localId, sets four columns including replacing the id with newId; the
     * passed entry object is not changed and still holds its old values afterwards.
     */
    public void updateEntryStatus(Entry e, int videoStatus,
                                  int syncStatus, int newId, boolean errorStatus) {
        try {
            UpdateBuilder<Entry, Long> upd = dao.updateBuilder();
            upd.where().eq("localId", e.localId);
            upd.updateColumnValue("id", newId);
            upd.updateColumnValue("syncStatus", syncStatus);
            upd.updateColumnValue("videoStatus", videoStatus);
            upd.updateColumnValue("videoErrorStatus", errorStatus);
            upd.update();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Touches only rows whose flag differs from errorStatus, so afterwards every row holds
     * errorStatus. Example: refreshErrorStatuses(false) clears every error flag.
     */
    public void refreshErrorStatuses(boolean errorStatus) {
        try {
            UpdateBuilder<Entry, Long> upd = dao.updateBuilder();
            upd.where().eq("videoErrorStatus", !errorStatus);
            upd.updateColumnValue("videoErrorStatus", errorStatus);
            upd.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets inProgress to state on rows holding the opposite value, but rows whose uploadHash
     * equals newHash are skipped and keep their current inProgress.
     */
    public void refreshProgressStatuses(boolean state, String newHash) {
        try {
            UpdateBuilder<Entry, Long> upd = dao.updateBuilder();
            upd.where().eq("inProgress", !state).and().ne("uploadHash", newHash);
            upd.updateColumnValue("inProgress", state);
            upd.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the entry up by localId, runs EntryDao.initialize on the first match and returns it;
     * null when nothing matches or the query fails. The helper's Entry DAO is cast to EntryDao, so
     * it must be of that type.
     */
    public Entry getTweekabooMoment(Long localId) {
        Dao<Entry, Long> entryDao =
                null;
        try {
            entryDao = TweekabooApp.getDBHelper().getDao(Entry.class);
            QueryBuilder<Entry, Long> qb = entryDao.queryBuilder();
            qb.where().eq("localId", localId);
            List<Entry> list = qb.query();
            if (!list.isEmpty()) {
                Entry entry = list.get(0);
                ((EntryDao) TweekabooApp.getDBHelper().
                        getDao(Entry.class)).initialize(entry);
                return entry;
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error getting moment by local id", e);
        }
        return null;
    }

}
