/*
 * Stores a push notification as a row of the indeemo_notification table, filled from a
 * NotificationMessage's aps payload and optionally tied to a Comment. The string constants name
 * columns for queries and the type values that the three type checks compare against. Rows start
 * unviewed and undeleted, since those booleans default to false.
 */
package com.prinenor.indeemo.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable (tableName = "indeemo_notification")
public class TweekabooNotification implements Serializable{

    // Column names for building queries; each matches the name of the field it refers to.
    public final static String ID_FIELD_NAME = "id";
    public final static String TIMESTAMP_FIELD_NAME = "timestamp";
    public final static String ENTRY_ID_FIELD_NAME = "entry_id";
    public final static String COMMENT_ID_FIELD_NAME = "comment_id";
    public static final String IS_VIEWED_FIELD_NAME = "isViewed";
    public static final String IS_DELETED_FIELD_NAME = "isDeleted";
    // Values of type that mark a notification's kind; each is compared with equals by the checks
    // below.
    public static final String COMMENT_NOTIFICATION = "partner-commented-entry";
    public static final String REMINDER_NOTIFICATION = "Indeemo remind";
    public static final String NEWTASK_REMINDER_NOTIFICATION = "Indeemo new task remind";


    // Assigned by the database on insert, so it stays 0 on an instance not yet created.
    @DatabaseField (generatedId = true)
    public long id;

    @DatabaseField
    public String alert;
    @DatabaseField
    public long badge;

    @DatabaseField
    public String sound;

    @DatabaseField
    public long entry_id;

    @DatabaseField
    public long comment_id;

    @DatabaseField
    public String type;

    @DatabaseField
    public long timestamp;

    @DatabaseField
    public String collapseKey;

    @DatabaseField
    public String from;

    @DatabaseField
    public boolean isViewed;

    @DatabaseField
    public long wakelockid;

    @DatabaseField
    public boolean isDeleted;

    /**
     * A foreign field's column defaults to its name plus "_id", i.e. comment_id, which is already
     * the column of the comment_id field; so it is given its own.
     */
    @DatabaseField (foreign = true, columnName = "foreign_comment_id")
    public Comment comment;

    // No-argument constructor that ORMLite uses when reading rows.
    public TweekabooNotification() {
    }

    // With a null message or null aps the object keeps default values and the comment is not
    // attached either; otherwise fields are copied from aps and its data.
    public TweekabooNotification(NotificationMessage message, Comment comment) {
        if (message == null || message.aps == null) {
            return;
        }
        this.alert = message.aps.alert;
        this.sound = message.aps.sound;
        this.badge = message.aps.badge;
        this.entry_id = message.aps.data.ENTRY_ID;
        this.type = message.aps.data.TYPE;
        // The 1000L literal makes the product a long, so a timestamp of 5 becomes 5000 and large
        // values do not overflow int arithmetic.
        this.timestamp = message.aps.timestamp * 1000L;
        this.comment = comment;
    }

    public TweekabooNotification(NotificationMessage message) {
        if (message == null || message.aps == null) {
            return;
        }
        this.alert = message.aps.alert;
        this.sound = message.aps.sound;
        this.badge = message.aps.badge;
        this.entry_id = message.aps.data.ENTRY_ID;
        this.type = message.aps.data.TYPE;
        this.timestamp = message.aps.timestamp * 1000L;
    }

    public boolean isCommentNotification() {
        // Calling equals on the constant returns false rather than throwing when type is null.
        return COMMENT_NOTIFICATION.equals(type);
    }

    public boolean isReminderNotification() {
        return REMINDER_NOTIFICATION.equals(type);
    }
    public boolean isNewTaskReminderNotification() {
        return NEWTASK_REMINDER_NOTIFICATION.equals(type);
    }

}
