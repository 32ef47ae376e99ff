/*
 * Stores one sync response on the device. Profile, family and partner data go to shared
 * preferences first. Then, inside one database transaction, the entries with their comments, the
 * reminder notifications and the profile tags are written. Before each entry is saved it is
 * matched against the stored entries, so it keeps its local id, its video attachment and its
 * preview. The request reports true whether or not anything was stored.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.dao.WsResponseDao;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.Attachment;
import com.prinenor.indeemo.models.Comment;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.NotificationData;
import com.prinenor.indeemo.models.SyncData;
import com.prinenor.indeemo.models.TweekabooNotification;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.j256.ormlite.misc.TransactionManager;
import com.octo.android.robospice.request.SpiceRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class StoreSyncDataRequest extends SpiceRequest<Boolean> {

    private final String TAG = this.getClass().getSimpleName();
    private SyncData data;
    private TweekabooApp app;
    private SharedPreferencesManager sharedPreferencesManager;

    private final String REMINDER_NOTIFICATION = "5";

    private final String NEWTASK_REMINDER_NOTIFICATION= "6";

    public StoreSyncDataRequest(SyncData data, TweekabooApp app) {
        super(Boolean.class);
        this.data = data;
        this.app = app;
        this.sharedPreferencesManager = app.getSharedPreferencesManager();
    }

    private void saveEntries() throws SQLException {
        ArrayList<Entry> entryList = new ArrayList<Entry>();
        // Comments are keyed first by entry key, then by comment key. entriescomments is read
        // without a null check, so the response must carry it.
        HashMap<String, HashMap<String, Comment>> entryCommentsMap = data.result.entriescomments.getEntriesCommentsHolder();
        HashMap<String, String> userPhotos = null;
        if (data.result.entriescomments.getUserPhotos() != null) {
            userPhotos = data.result.entriescomments.getUserPhotos();
        }
        Map<String, Entry> entries = data.result.entriestimelinelimittimestamp.entries;
        if (entries != null) {
            Iterator it = entries.entrySet().iterator();
            while (it.hasNext()) {
                // The key of the entries map is the same key used to find that entry's comments in
                // entryCommentsMap.
                Map.Entry pairs = (Map.Entry) it.next();
                Entry entry = (Entry) pairs.getValue();
                if (entryCommentsMap != null) {
                    HashMap<String, Comment> cmp = entryCommentsMap.get(pairs.getKey());
                    if (cmp != null) {
                        Iterator itcmp = cmp.entrySet().iterator();
                        while (itcmp.hasNext()) {
                            Map.Entry pairscmp = (Map.Entry) itcmp.next();
                            Comment comment = (Comment) pairscmp.getValue();
                            // The photo is looked up by the commenter id as text, so addedBy 42
                            // reads userPhotos.get("42"). An id that is not in the map gives null,
                            // while a missing map gives "".
                            if (userPhotos != null) {
                                comment.photoUrl = userPhotos.get(String.valueOf(comment.addedBy));
                            } else {
                                comment.photoUrl = "";
                            }
                        }

                        // The entry's comments are replaced by the server's set, not merged.
                        // Entries with no comment map keep the comments they arrived with.
                        entry.getComments().clear();
                        entry.getComments().addAll(cmp.values());
                    }
                }

                // Drops the "count" element from tags and children so it is not stored alongside
                // the real values.
                entry.tags.remove("count");
                entry.children.remove("count");

                entryList.add(entry);
            }

        }
        // All stored entries are loaded once, and every incoming entry is compared with each of
        // them using equals.
        List<Entry> dbentrylist = TweekabooApp.getDBHelper().getDao(Entry.class).queryForAll();

            // keep local data (id, video attachment, preview) of entries already stored
            for (Entry newentry : entryList){
                for (Entry dbEntry : dbentrylist) {
                    // Copying localId makes createOrUpdate update the existing row instead of
                    // inserting a second one.
                    if (newentry.equals(dbEntry)) {
                        newentry.localId = dbEntry.localId;
                        // If the stored entry is a video and the incoming one has no type or a
                        // different type, the stored video type, mime type and attachment win. For
                        // example, stored "video" and incoming "image" gives "video".
                        if ((dbEntry.attachmentType != null) && dbEntry.attachmentType.equals("video")) {
                            if((newentry.attachmentType == null)||!dbEntry.attachmentType.equals(newentry.attachmentType)) {
                                newentry.attachmentType = dbEntry.attachmentType;
                                newentry.attachmentMime = dbEntry.attachmentMime;
                                newentry.setAttachment((Attachment) dbEntry.getAttachment());
                            }
                        }
                        // For a video with no local photo, the stored base64 preview is carried
                        // over so it is not lost on update.
                        if("video".equals(newentry.attachmentType)){
                            if(StringUtils.isEmpty(newentry.localPhotoUrl)) {
                                newentry.base64String = dbEntry.base64String;
                            }
                        }
                        // Only the first stored match is used.
                        break;
                    }
                }

             // Every entry saved by a sync gets syncStatus 1.
             newentry.syncStatus = 1;
             TweekabooApp.getDBHelper().getDao(Entry.class).createOrUpdate(newentry);

            }
        // Runs inside the same transaction as the entries, after all of them are saved.
        saveNotifications();
    }

    private void saveNotifications(){
        List<NotificationData> notifications = data.result.notifications;
        if (notifications == null) return;
        for(NotificationData notification : notifications) {
            Log.i(TAG, notification.type);
            // Only types 5 and 6 are stored, and only when no reminder with this entry_id exists
            // yet. Repeated syncs therefore add no duplicate reminders.
            if (!isNotificationExist(notification.id) && (notification.type.equals(REMINDER_NOTIFICATION) || notification.type.equals(NEWTASK_REMINDER_NOTIFICATION))) {
                TweekabooNotification tweekabooNotification = new TweekabooNotification();
                tweekabooNotification.alert = notification.text;
                tweekabooNotification.from = notification.first_name;
                // Every stored reminder gets wakelock id 1 and no collapse key.
                tweekabooNotification.wakelockid = 1L;
                tweekabooNotification.collapseKey = null;
                // Stored as epoch milliseconds. A notification with a null timestamp throws here
                // and rolls back the whole transaction.
                tweekabooNotification.timestamp = notification.timestamp.getTime();
                // isNotificationExist checks this entry_id on later syncs.
                tweekabooNotification.entry_id = notification.id;

                if(notification.type.equals(NEWTASK_REMINDER_NOTIFICATION)){
                    tweekabooNotification.type = "Indeemo new task remind";
                }else{
                    tweekabooNotification.type = "Indeemo remind";
                }

                try {
                    TweekabooApp.getDBHelper().getDao(TweekabooNotification.class).createOrUpdate(tweekabooNotification);
                } catch (SQLException e) {
                    // The error is only logged, so the other notifications are still saved and the
                    // transaction goes on.
                    Log.e(TAG, "Error to persist notification", e);
                }

            }
        }
    }

    /**
     * Returns true when a reminder with this entry_id is stored. On an SQL error it returns
     * false, so the caller goes on to save it.
     */
    private Boolean isNotificationExist(long entryId){
        Boolean exists  = false;
        try {
            // Counts the stored rows that have this entry_id and either of the two reminder type
            // constants. Any row found counts as existing.
            if(TweekabooApp.getDBHelper().getDao(TweekabooNotification.class).queryBuilder().where().eq("entry_id", entryId).and().in("type", TweekabooNotification.REMINDER_NOTIFICATION, TweekabooNotification.NEWTASK_REMINDER_NOTIFICATION).query().size()>0){
                exists =  true;
            }
        } catch (SQLException e) {
            Log.e(TAG,"Error load entries by child",e);
        }

        return exists;
    }


    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        // With no data or a false status, nothing is stored and the method still returns true.
        if (data != null && data.status) {
            // The preference writes happen outside the transaction, so a later database failure
            // does not undo them.
            saveProfile();
            saveFamily();
            savePartner();
            // ORMLite commits only if call() returns normally. An exception from saveEntries or
            // persistRetrievedData rolls back every row written here and reaches the caller.
            TransactionManager.callInTransaction(TweekabooApp.getDBHelper().getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            saveEntries();
                            ((WsResponseDao)TweekabooApp.getDBHelper().getDao(Album.class)).persistRetrievedData(data.result.profiletags);
                            return null;
                        }
                    });

        }
        return true;
    }

    private void savePartner(){
        // Partner data is saved only when its own status flag is true.
        if(data.result.profilepartner.status) {
            sharedPreferencesManager.savePartner(app.getApplicationContext(), data.result.profilepartner);
        }
    }
    private void saveProfile(){
        sharedPreferencesManager.saveUserProfile(app.getApplicationContext(), data.result.profile.profile);
    }

    private void saveFamily(){
        sharedPreferencesManager.saveFamilyData(app.getApplicationContext(), data.result.family.family);
    }
}
