/*
 * Singleton for TweekabooNotification rows that finds the latest notification for a comment and
 * lists or counts unread ones. Both unread queries select isViewed false rows, newest timestamp
 * first, and apply the same type filter, so the count matches the list size. Failures are logged
 * and give null, an empty list or zero.
 */
package com.prinenor.indeemo.manager;

import android.util.Log;

import com.prinenor.indeemo.models.TweekabooNotification;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationManager extends GenericManager<TweekabooNotification, Long> {

    private static volatile NotificationManager instance;

    private NotificationManager() {
        super(TweekabooNotification.class, Long.class);
    }

    public static NotificationManager instance() {
        if (instance == null) {
            synchronized (NotificationManager.class) {
                if (instance == null) {
                    instance = new NotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the notification with the latest timestamp among those with this comment_id, or null
     * when there is none or the query fails.
     */
    public TweekabooNotification getNotification(long commentId) {
        TweekabooNotification notification = null;
        List<TweekabooNotification> result = new ArrayList<>();
        try {
            QueryBuilder<TweekabooNotification, Long> qb = dao.queryBuilder();
            qb.where().eq("comment_id", commentId);
            qb.orderBy("timestamp", false);
            result = qb.query();
            if (!result.isEmpty()) {
                notification = result.get(0);
            }
            return notification;
        } catch (SQLException e) {
            Log.e(TAG, "Error getting not viewed notifications", e);
            return null;
        }
    }

    /**
     * The rows not viewed yet (a swiped row is viewed and deleted). Partner-comment notifications
     * with comment_id 0 are dropped and every other type is kept. type must be non-null because
     * equals is called on it.
     */
    public List<TweekabooNotification> getNotViewedNotifications() {
        List<TweekabooNotification> items = new ArrayList<>();
        try {
            QueryBuilder<TweekabooNotification, Long> qb = dao.queryBuilder();
            qb.where().eq("isViewed", false);
            List<TweekabooNotification> result = qb.orderBy("timestamp", false).query();
            for (TweekabooNotification item : result) {
                if (item.type.equals("partner-commented-entry")) {
                    // Example: an unread partner-commented-entry row with comment_id 0 is skipped,
                    // one with comment_id 42 is kept, and a row of any other type is kept whatever
                    // its comment_id.
                    if (item.comment_id != 0) {
                        items.add(item);
                    }
                } else {
                    items.add(item);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error getting not viewed notifications", e);
        }
        return items;
    }

    /**
     * The size of getNotViewedNotifications. Returns 0 if the query fails.
     */
    public int getNotViewedNotificationsCount() {
        // The rows are queried and filtered here again rather than by calling
        // getNotViewedNotifications, so any change to that filter must be made in both places to
        // keep the count and the list equal.
        List<TweekabooNotification> items = new ArrayList<>();
        try {
            QueryBuilder<TweekabooNotification, Long> qb = dao.queryBuilder();
            qb.where().eq("isViewed", false);
            List<TweekabooNotification> result = qb.orderBy("timestamp", false).query();
            for (TweekabooNotification item : result) {
                if (item.type.equals("partner-commented-entry")) {
                    if (item.comment_id != 0) {
                        items.add(item);
                    }
                } else {
                    items.add(item);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error getting not viewed notifications", e);
        }
        return items.size();
    }

}
