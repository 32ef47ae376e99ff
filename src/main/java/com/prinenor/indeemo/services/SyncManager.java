/*
 * Copies a server sync payload into the local ORMLite database and creates local notifications
 * from it. Each public sync method checks that the payload is present and successful, stores any
 * preference values first, then writes inside a database transaction and calls the caller's
 * SyncManagerCallback at the end of that transaction. The full sync() path runs saveEntries(),
 * which merges server entries with stored ones by Entry.equals, creates comment notifications,
 * saves every server entry and then stores reminders through saveNotifications(). Comment-only
 * syncs go through saveEntriesComments() or saveEntriesCommentsNotifications(), which load the
 * stored entry with getEntry().
 */
package com.prinenor.indeemo.services;

import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.dao.WsResponseDao;
import com.prinenor.indeemo.manager.NotificationManager;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.Attachment;
import com.prinenor.indeemo.models.Comment;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.EntryComments;
import com.prinenor.indeemo.models.NotificationData;
import com.prinenor.indeemo.models.SyncData;
import com.prinenor.indeemo.models.TaskListEntry;
import com.prinenor.indeemo.models.TweekabooNotification;
import com.prinenor.indeemo.models.ws.TaskListResponseModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mikepenz.iconics.Iconics;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class SyncManager {
    /**
     * Server type codes compared with NotificationData.type in saveNotifications(); only these two
     * are turned into local notifications, and any other type is only logged.
     */
    private final String REMINDER_NOTIFICATION = "5";
    private final String NEWTASK_REMINDER_NOTIFICATION = "6";

    public SyncManager() {
    }

    /**
     * When data is null or its status is false, nothing is written and the callback is not called.
     */
    public void sync(final SyncData data, final TweekabooApp app,
                     final SyncManagerCallback syncManagerCallback) throws SQLException {
        SharedPreferencesManager sharedPreferencesManager = app.getSharedPreferencesManager();
        if (data != null && data.status) {
            // The profile goes to shared preferences before the transaction starts, so a later
            // rollback does not undo it.
            sharedPreferencesManager.saveUserProfile(app.getApplicationContext(), data.result.profile.profile);
            TransactionManager.callInTransaction(TweekabooApp.getDBHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // An exception from saveEntries() is not caught here, so it leaves call(), the
                    // transaction rolls back, and the callback is not reached.
                    saveEntries(data, app);
                    // Album persistence failures are caught and only logged, so they neither roll
                    // back the saved entries nor prevent the callback.
                    try {
                        WsResponseDao<Album, Long> albumDao = (WsResponseDao<Album, Long>) TweekabooApp.
                                getDBHelper().getDao(Album.class);
                        albumDao.persistRetrievedData(data.result.profiletags);
                    } catch (Exception e) {
                        String message = e.getLocalizedMessage();
                        if (message != null) {
                            Log.e(Iconics.TAG, message);
                        }
                    }
                    // The callback runs inside the transaction, before callInTransaction commits.
                    syncManagerCallback.callingSyncManagerCallback();
                    return null;
                }
            });
        }
    }

    /**
     * Same flow as sync() but without entries or notifications: it stores only the opco website
     * URL and the profile tags as albums.
     */
    public void syncTLEntries(final SyncData data,
                              final TweekabooApp app, final SyncManagerCallback syncManagerCallback) throws SQLException {
        if (data != null && data.status) {
            SharedPreferencesManager sharedPreferencesManager = app.getSharedPreferencesManager();
            sharedPreferencesManager.setOpcoWebsiteUrl(app.getApplicationContext(),data.result.profile.profile.opco_website_url);
            TransactionManager.callInTransaction(TweekabooApp.getDBHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        WsResponseDao<Album, Long> albumDao = (WsResponseDao<Album, Long>) TweekabooApp.
                                getDBHelper().getDao(Album.class);
                        albumDao.persistRetrievedData(data.result.profiletags);
                    } catch (Exception e) {
                        String message = e.getLocalizedMessage();
                        if (message != null) {
                            Log.e(Iconics.TAG, message);
                        }
                    }
                    syncManagerCallback.callingSyncManagerCallback();
                    return null;
                }
            });
        }
    }

    /**
     * Persists the task list entries in one transaction; there is no callback, and a persistence
     * failure is logged rather than thrown.
     */
    public void syncNativeTL(TaskListResponseModel data, TweekabooApp app) throws SQLException{
        if (data != null && data.getData() != null) {
            TransactionManager.callInTransaction(TweekabooApp.getDBHelper().getConnectionSource(),
            () -> {
                try {
                    WsResponseDao<TaskListEntry, Long> tlEntryDao = (WsResponseDao<TaskListEntry, Long>) TweekabooApp.
                            getDBHelper().getDao(TaskListEntry.class);
                    tlEntryDao.persistRetrievedData(data.getData());
                } catch (Exception e) {
                    String message = e.getLocalizedMessage();
                    if (message != null) {
                        Log.e(Iconics.TAG, message);
                    }
                }
                return null;
            });
        }
    }

    /**
     * Wraps saveEntriesComments() in a transaction and calls back afterwards; a false status skips
     * both.
     */
    public void syncEntryComments(final EntryComments data, final Long entryId, final SyncManagerCallback syncManagerCallback) throws SQLException {
        if (data != null && data.getStatus()) {
            TransactionManager.callInTransaction(TweekabooApp.getDBHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    saveEntriesComments(data, entryId);
                    syncManagerCallback.callingSyncManagerCallback();
                    return null;
                }
            });
        }
    }

    /**
     * Reminders are saved before the transaction opens, so they stay stored even if the album step
     * inside it fails.
     */
    public void syncNotifications(final SyncData data, final TweekabooApp app,
                                  final SyncManagerCallback syncManagerCallback) throws SQLException {
        if (data != null && data.status) {
            saveNotifications(data, app);
            TransactionManager.callInTransaction(TweekabooApp.getDBHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        WsResponseDao<Album, Long> albumDao = (WsResponseDao<Album, Long>) TweekabooApp.
                                getDBHelper().getDao(Album.class);
                        albumDao.persistRetrievedData(data.result.profiletags);
                    } catch (Exception e) {
                        String message = e.getLocalizedMessage();
                        if (message != null) {
                            Log.e(Iconics.TAG, message);
                        }
                    }
                    syncManagerCallback.callingSyncManagerCallback();
                    return null;
                }
            });
        }
    }

    /**
     * Unlike syncEntryComments(), this runs without a transaction, and each notification and entry
     * write in saveEntriesCommentsNotifications() stands on its own.
     */
    public void syncCommentsNotifications(EntryComments data, Long entryId,
                                          SyncManagerCallback syncManagerCallback) throws SQLException {
        if (data != null && data.getStatus()) {
            saveEntriesCommentsNotifications(data, entryId);
            syncManagerCallback.callingSyncManagerCallback();
        }
    }

    /**
     * Saves the server's full comment set onto the stored entry when the server reports at least
     * one comment id that is not yet stored and has a nonzero addedBy.
     */
    public void saveEntriesComments(EntryComments data, Long entryId) {
        Entry dbE = getEntry(entryId);
        HashMap<String, Comment> holder = new HashMap<>();
        // Stored comment ids are turned into strings so they can be compared with the string keys
        // of the server comment map.
        for (Comment comment : dbE.getComments()) {
            holder.put(String.valueOf(comment.id), comment);
        }
        for (String s : data.getEntryComments().keySet()) {
            if (!holder.containsKey(s)) {
                Comment comment = data.getEntryComments().get(s);
                // A comment with addedBy 0 never triggers a save; if every new comment has addedBy
                // 0, the entry keeps its old comments.
                if (comment != null && comment.addedBy != 0) {
                    try {
                        // The whole server collection replaces the entry's comments, not only the
                        // new one; when several new ids are found, the same entry is saved again
                        // for each of them.
                        dbE.entryComments = data.getEntryComments().values();
                        Dao<Entry, Long> entryDao = (Dao<Entry, Long>) TweekabooApp.getDBHelper().getDao(Entry.class);
                        entryDao.createOrUpdate(dbE);
                    } catch (SQLException e) {
                        Log.e(Iconics.TAG, "Error to persist notification", e);
                    }
                }
            }
        }
    }

    /**
     * Like saveEntriesComments(), but it also creates a "partner-commented-entry" notification for
     * each new comment and saves the entry only when such a notification is created.
     */
    public void saveEntriesCommentsNotifications(EntryComments data, Long entryId) {
        Entry dbE = getEntry(entryId);
        TweekabooApp application = TweekabooApp.getInstance();
        SharedPreferencesManager preferencesManager = application.getSharedPreferencesManager();
        // The signed-in user's id, used below so that the user's own comments raise no
        // notification.
        long userId = preferencesManager.getUserId(TweekabooApp.getContext());

        HashMap<String, Comment> holder = new HashMap<>();
        for (Comment comment : dbE.getComments()) {
            holder.put(String.valueOf(comment.id), comment);
        }

        for (String s : data.getEntryComments().keySet()) {
            if (!holder.containsKey(s)) {
                // The map key is parsed as the comment id, so a key that is not a number throws
                // NumberFormatException and ends the method.
                TweekabooNotification notification = NotificationManager.instance().getNotification(Long.parseLong(s));
                boolean isNotificationEmpty = notification == null;
                Comment comment = data.getEntryComments().get(s);
                // A notification is made only if none exists for this comment id, the comment is
                // unviewed, and it was added by a known user other than the current one; for
                // example, addedBy equal to userId is skipped.
                if (isNotificationEmpty && (null != comment) && comment.viewed == 0
                        && comment.addedBy != userId
                        && comment.addedBy != 0) {
                    TweekabooNotification tn = new TweekabooNotification();
                    tn.alert = dbE.subject;
                    tn.from = comment.firstName;
                    tn.wakelockid = 1L;
                    tn.isViewed = comment.viewed != 0;
                    tn.collapseKey = null;
                    // The 1000L literal makes the multiplication long, so updated = 1,700,000,000
                    // gives 1,700,000,000,000 without int overflow.
                    tn.timestamp = comment.updated * 1000L;
                    tn.entry_id = entryId;
                    tn.comment_id = Long.parseLong(s);
                    tn.type = "partner-commented-entry";
                    try {
                        Dao<TweekabooNotification, Long> notificationDao = (Dao<TweekabooNotification, Long>) TweekabooApp.getDBHelper().getDao(TweekabooNotification.class);
                        notificationDao.create(tn);
                        // The entry save sits in the same try as the notification create, so when
                        // create fails the entry's comments are not updated for this comment.
                        dbE.entryComments = data.getEntryComments().values();
                        Dao<Entry, Long> dao = (Dao<Entry, Long>) TweekabooApp.getDBHelper().getDao(Entry.class);
                        dao.createOrUpdate(dbE);
                    } catch (SQLException e) {
                        Log.e(Iconics.TAG, "Error to persist notification", e);
                    }
                }
            }
        }
    }

    /**
     * Builds the list of server entries with their comments, merges each one with its stored
     * match, saves them all, and then stores reminders.
     */
    private void saveEntries(SyncData data, TweekabooApp app) throws SQLException {
        final ArrayList<Entry> entries = new ArrayList<>();
        // Outer keys are entry ids and inner keys are comment ids, both as strings.
        HashMap<String, HashMap<String, Comment>> entryComments = data.result.entriescomments.getEntriesCommentsHolder();
        HashMap<String, String> userPhotos = null;
        if (data.result.entriescomments.getUserPhotos() != null) {
            userPhotos = data.result.entriescomments.getUserPhotos();
        }
        // With no entries map the loops are skipped, but saveNotifications() still runs at the
        // end.
        if (data.result.entriestimelinelimittimestamp.entries != null) {
            for (Map.Entry<String, Entry> entryHM : data.result.entriestimelinelimittimestamp.entries.entrySet()) {
                Entry entry = entryHM.getValue();
                if (entryComments != null) {

                    HashMap<String, Comment> commentMap = entryComments.get(entryHM.getKey());
                    if (commentMap != null) {
                        for (Map.Entry<String, Comment> commentHM : commentMap.entrySet()) {
                            Comment comment = commentHM.getValue();
                            // Photo URLs are looked up by the commenter's id as a string; with no
                            // photo map each comment gets "", while a missing key in an existing
                            // map gives null.
                            if (userPhotos != null) {
                                comment.photoUrl = userPhotos.get(String.valueOf(comment.addedBy));
                            } else {
                                comment.photoUrl = "";
                            }
                        }

                        // The entry's own comment list is replaced by the server map for its key;
                        // if that map is absent, the entry keeps the comments it arrived with.
                        entry.getComments().clear();
                        entry.getComments().addAll(new ArrayList<Comment>(commentMap.values())); //add all comments from server into the entry
                    }
                }
                // The "count" key is removed from the tags before the entry is stored.
                entry.tags.remove("count");
                entries.add(entry);
            }
        }

        Dao<Entry, Long> entryDao = (Dao<Entry, Long>) TweekabooApp.getDBHelper().getDao(Entry.class);
        // All stored entries are loaded once and searched linearly for each server entry, so the
        // cost grows with the product of the two counts.
        List<Entry> entryDbList = entryDao.queryForAll();
        NotificationManager.instance().getNotViewedNotifications();
        SharedPreferencesManager.instance();
        for (Entry entryWS : entries) {
            for (Entry entryDB : entryDbList) {
                // Matching relies on Entry.equals; only the first stored match is used because of
                // the break at the end of this block.
                if (entryWS.equals(entryDB)) {
                    // The stored localId is carried onto the server copy that createOrUpdate saves
                    // below.
                    entryWS.localId = entryDB.localId;
                    entryDB.id = entryWS.id;
                    if (entryDB.attachmentType != null) {
                        if (entryDB.attachmentType.equals("video") && (entryWS.attachmentType == null || !entryDB.attachmentType.equals(entryWS.attachmentType))) {
                            //keep the locally stored video attachment info when the server reports something else
                            entryWS.attachmentType = entryDB.attachmentType;
                            entryWS.attachmentMime = entryDB.attachmentMime;
                            entryWS.setAttachment((Attachment) entryDB.getAttachment());
                        }
                    }
                    if ("video".equals(entryWS.attachmentType)) {
                        if (StringUtils.isEmpty(entryWS.localPhotoUrl)) { //videos without a local photo url
                            entryWS.base64String = entryDB.base64String;  //take the base64 data from the local entry
                        }
                    }

                    // When the server sends a rating, it gets a back-reference to an Entry that
                    // carries only the stored localId, and it reuses the stored rating's id when
                    // one exists.
                    if (entryWS.getRating() != null){
                        Entry entry = new Entry();
                        entry.localId = entryDB.localId;
                        entry.entryRating =  entryWS.entryRating;
                        if (entryDB.entryRating != null) {
                            entry.entryRating.id = entryDB.entryRating.id;
                        }
                        entry.entryRating.rating_value = entryWS.entryRating.rating_value;
                        entry.entryRating.rating_level = entryWS.entryRating.rating_level;
                        entry.entryRating.emoji = entryWS.entryRating.emoji;
                        entryWS.entryRating.entry = entry;
                    }

                    //We looking for equals comments
                    ArrayList<Comment> toPersist = new ArrayList<>();

                    // toPersist keeps the stored comments whose id the server still reports, so a
                    // stored comment the server dropped is removed from entryDB's list.
                    for (Comment commentDB : entryDB.getComments()) {
                        Comment commentItem = null;
                        for (Comment comment : entryWS.getComments()) {
                            if (comment.id == commentDB.id) {
                                commentItem = commentDB;
                            }
                        }
                        if (commentItem != null) {
                            toPersist.add(commentDB);
                        }
                    }
                    // Every comment the server reports, also one this device has not stored yet,
                    // gets its notification in the sync that brings it.
                    for (Comment commentWS : entryWS.getComments()) {
                        TweekabooNotification notification = NotificationManager.instance().getNotification(commentWS.id);
                        boolean isNotificationEmpty = notification == null;
                        // The comment is looked up by the server entry's id and the comment's
                        // id, both turned into strings to match the map keys.
                        HashMap<String, Comment> serverComments = entryComments != null ? entryComments.get(String.valueOf(entryWS.id)) : null;
                        Comment comment = serverComments != null ? serverComments.get(String.valueOf(commentWS.id)) : null;
                        boolean isCommentAvaillable = comment != null;

                        TweekabooApp application = TweekabooApp.getInstance();
                        SharedPreferencesManager preferencesManager = application.getSharedPreferencesManager();
                        long userId = preferencesManager.getUserId(TweekabooApp.getContext());

                        // Same conditions as in saveEntriesCommentsNotifications(): no existing
                        // notification for this comment id, the comment present in the server map,
                        // unviewed, and added by a known user who is not the current one.
                        if (isNotificationEmpty && isCommentAvaillable && commentWS.viewed == 0
                                && commentWS.addedBy != userId
                                && commentWS.addedBy != 0) {
                            TweekabooNotification tn = new TweekabooNotification();
                            tn.alert = entryDB.subject;
                            tn.from = commentWS.firstName;
                            tn.wakelockid = 1L;
                            tn.isViewed = commentWS.viewed != 0;
                            tn.collapseKey = null;
                            tn.timestamp = commentWS.updated * 1000L;
                            tn.entry_id = entryWS.id;
                            tn.comment_id = commentWS.id;
                            tn.type = "partner-commented-entry";
                            try {
                                Dao<TweekabooNotification, Long> notificationDao = (Dao<TweekabooNotification, Long>) TweekabooApp.getDBHelper().getDao(TweekabooNotification.class);
                                notificationDao.create(tn);
                            } catch (SQLException e) {
                                Log.e(Iconics.TAG, "Error to persist notification", e);
                            }
                        }
                    }
                    // Only the in-memory stored entry is changed here; entryDB itself is not saved
                    // in this method.
                    entryDB.getComments().clear();
                    entryDB.getComments().addAll(toPersist); //replace comment out of sync
                    break;
                }
            }
            // Every server entry, matched or not, is marked with syncStatus 1 before
            // createOrUpdate.
            entryWS.syncStatus = 1;
            entryDao.createOrUpdate(entryWS);
        }

        // Reminders are saved after all entries, still inside the caller's transaction when called
        // from sync().
        saveNotifications(data, app);
    }

    /**
     * Turns reminder records of the two known types into local notifications; a null list does
     * nothing.
     */
    private void saveNotifications(SyncData data, TweekabooApp app) {
        List<NotificationData> notifData = data.result.notifications;
        if (notifData == null) {
            return;
        }
        for (NotificationData notf : notifData) {
            Log.i(Iconics.TAG, notf.type);
            // The existence check comes first, so an already stored reminder is never rewritten
            // even though createOrUpdate is used below.
            if (!isNotificationExist(notf.id, app) && (notf.type.equals(REMINDER_NOTIFICATION) || notf.type.equals(NEWTASK_REMINDER_NOTIFICATION))){
                TweekabooNotification tn = new TweekabooNotification();
                tn.alert = notf.text;
                if (notf.type.equals(NEWTASK_REMINDER_NOTIFICATION)) {
                    // New-task reminders show the first name and surname joined with a space;
                    // plain reminders show only the first name.
                    tn.from = notf.first_name + " " + notf.surname;
                }
                else {
                    tn.from = notf.first_name;
                }
                tn.wakelockid = 1L;
                tn.collapseKey = null;

                // getTimezoneOffset() is in minutes and is positive west of UTC, so subtracting
                // delta shifts the time by the device's offset; at UTC+2 the offset is -120, delta
                // is -7,200,000, and two hours are added.
                int delta = notf.timestamp.getTimezoneOffset() * 60000;
                tn.timestamp = notf.timestamp.getTime() - delta;
                // The reminder's server id is stored in entry_id, and isNotificationExist() checks
                // that same column among reminders, so a reminder id already stored is skipped on
                // later syncs.
                tn.entry_id = notf.id;
                if (notf.type.equals(NEWTASK_REMINDER_NOTIFICATION)) {
                    tn.type = "Indeemo new task remind";
                }
                else {
                    tn.type = "Indeemo remind";
                }

                try {
                    Dao<TweekabooNotification, Long> notificationDao = (Dao<TweekabooNotification, Long>) TweekabooApp.getDBHelper().getDao(TweekabooNotification.class);
                    notificationDao.createOrUpdate(tn);
                } catch (SQLException e) {
                    Log.e(Iconics.TAG, "Error to persist notification", e);
                }

            }
        }
    }

    // Check if exist this reminder already
    private Boolean isNotificationExist(long notificationId, TweekabooApp app) {
        // Returns true if at least one stored notification has this id in entry_id and one of the
        // two reminder types.
        Boolean result = false;
        try {
            Dao<TweekabooNotification, Long> notificationDao = (Dao<TweekabooNotification, Long>) TweekabooApp.getDBHelper().getDao(TweekabooNotification.class);
            List<TweekabooNotification> notifications = notificationDao.queryBuilder().
                    where().eq("entry_id", notificationId).and().in("type", TweekabooNotification.REMINDER_NOTIFICATION, TweekabooNotification.NEWTASK_REMINDER_NOTIFICATION).query();

            if (notifications.size() > 0) {
                result = true;
            }

        } catch (SQLException e) {
            Log.e(Iconics.TAG, "Error load entries by child", e);
        }
        return result;
    }

    /**
     * Returns the first stored entry whose id column equals entryId, or null when none is found or
     * the query fails; callers here dereference the result without a null check.
     */
    public Entry getEntry(long entryId) {
        Dao<Entry, Long> dao;
        Entry entrydb = null;
        try {
            dao = TweekabooApp.getDBHelper().getDao(Entry.class);
            QueryBuilder<Entry, Long> queryBuilder = dao.queryBuilder();
            Where<Entry, Long> where = queryBuilder.where();
            where.eq("id", entryId);
            List<Entry> dbEntryList = queryBuilder.query();

            // The query returns a list even for a unique id, so only the first element is taken.
            if (!dbEntryList.isEmpty() && dbEntryList.get(0) != null) {
                entrydb = dbEntryList.get(0);
            }
        } catch (SQLException e) {
            Log.e(Iconics.TAG, "Error getting entry Comments", e);
            entrydb = null;
        }
        return entrydb;
    }

    /**
     * Called after a sync step's writes, with no arguments; none of the methods here call it when
     * the payload is null or unsuccessful.
     */
    public interface SyncManagerCallback {
        void callingSyncManagerCallback();
    }
}
