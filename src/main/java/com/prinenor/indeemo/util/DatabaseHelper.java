package com.prinenor.indeemo.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.Attachment;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.Comment;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.EntryRating;
import com.prinenor.indeemo.models.FamiliesData;
import com.prinenor.indeemo.models.FriendsData;
import com.prinenor.indeemo.models.NotificationData;
import com.prinenor.indeemo.models.PromotedEntry;
import com.prinenor.indeemo.models.ReceivedFamilyInviteData;
import com.prinenor.indeemo.models.ReceivedFriendInviteData;
import com.prinenor.indeemo.models.ReceivedInviteData;
import com.prinenor.indeemo.models.SentFamilyInviteData;
import com.prinenor.indeemo.models.SentFriendInviteData;
import com.prinenor.indeemo.models.TaskListEntry;
import com.prinenor.indeemo.models.TweekabooNotification;
import com.prinenor.indeemo.models.db.EntryToAlbum;
import com.prinenor.indeemo.models.db.EntryToChild;
import com.prinenor.indeemo.models.db.EntryToPartner;
import com.prinenor.indeemo.models.db.EntryToShareTag;
import com.prinenor.indeemo.models.db.EntryToUnsharedPartner;
import com.prinenor.indeemo.models.db.PromotedAttachment;
import com.prinenor.indeemo.models.db.PromotedComment;
import com.prinenor.indeemo.models.db.VideoSettings;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's SQLite database, one table for each ORMLite model. The data is a copy of what the
 * server holds plus the entries still waiting to upload, so an upgrade drops every table and
 * creates them anew; the next sync fills them again.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "indeemo.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Every table of the app. cleanDb empties them in this order.
     */
    private static final Class<?>[] TABLES = {
            Album.class,
            Attachment.class,
            Child.class,
            Comment.class,
            Entry.class,
            EntryRating.class,
            EntryToAlbum.class,
            EntryToChild.class,
            EntryToPartner.class,
            EntryToShareTag.class,
            EntryToUnsharedPartner.class,
            FamiliesData.class,
            FriendsData.class,
            NotificationData.class,
            PromotedAttachment.class,
            PromotedComment.class,
            PromotedEntry.class,
            ReceivedFamilyInviteData.class,
            ReceivedFriendInviteData.class,
            ReceivedInviteData.class,
            SentFamilyInviteData.class,
            SentFriendInviteData.class,
            TaskListEntry.class,
            TweekabooNotification.class,
            VideoSettings.class
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // SQLiteOpenHelper cannot report a checked exception, so it is rethrown unchecked and
            // the database is not opened.
            Log.e(TAG, "Error creating the database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error dropping the tables", e);
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * Empties every table, for logout: nothing of the signed-out user stays behind. A table that
     * cannot be cleared is logged and the others are still emptied.
     */
    public void cleanDb() {
        for (Class<?> table : TABLES) {
            try {
                TableUtils.clearTable(getConnectionSource(), table);
            } catch (SQLException e) {
                Log.e(TAG, "Error clearing table " + table.getSimpleName(), e);
            }
        }
    }
}
