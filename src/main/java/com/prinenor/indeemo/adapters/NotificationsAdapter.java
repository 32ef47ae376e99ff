/*
 * Binds notifications to card views in a RecyclerView. Each card is styled by whether the
 * notification was viewed and picks its icon by the notification type string. Content text gets a
 * prefix for comment notifications and is bolded when unread. For each bind the adapter queries
 * the database through ORMLite for the related entry and tags the card with that entry's local id,
 * or null when none is found.
 */
package com.prinenor.indeemo.adapters;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.TweekabooNotification;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ItemViewHolder> {

    private List<TweekabooNotification> notifications;
    private SimpleDateFormat displayDate;

    public NotificationsAdapter(List<TweekabooNotification> notifications) {
        this.notifications = notifications;
        // One formatter is built per adapter and reused for every row; it uses the device's
        // default locale.
        this.displayDate = new SimpleDateFormat("dd MMM yyy HH:mm");
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final TweekabooNotification notification = notifications.get(position);

        // Viewed rows get the plain background and a muted date color; unviewed rows get a
        // highlight background and the primary color.
        if (notification.isViewed) {
            holder.itemView.setBackgroundResource(R.color.background);
            holder.vDate.setTextColor(TweekabooApp.getContext().getResources().getColor(R.color.notification_viewed_date));
        } else {
            holder.itemView.setBackgroundResource(R.color.notification_unread_background);
            holder.vDate.setTextColor(TweekabooApp.getContext().getResources().getColor(R.color.primary));
        }

        // The type string chooses the icon family (comment, task reminder, or generic), and the
        // viewed flag chooses its variant.
        if (notification.type.equals("partner-commented-entry")) {
            holder.vImage.setImageResource(notification.isViewed ? R.drawable.ic_viewed_comment_icon :
                    R.drawable.ic_unviewed_comment_icon);
        } else if (notification.type.equals("Indeemo new task remind")) {
            holder.vImage.setImageResource(notification.isViewed ? R.drawable.ic_viewed_task_icon :
                    R.drawable.ic_unviewed_task_icon);
        } else {
            holder.vImage.setImageResource(notification.isViewed ? R.drawable.ic_viewed_notification_icon :
                    R.drawable.ic_unviewed_notification_icon);
        }

        // The title shows the sender.
        holder.vTitle.setText(notification.from);

        if (notification.alert != null) {
            // Comment notifications are prefixed with the "commented on" string; an empty alert
            // falls back to the "your response" string, while a null alert leaves the content
            // empty.
            if (notification.type.equals("partner-commented-entry")) {
                if (notification.alert.length() > 0) {
                    holder.vContent.setText(TweekabooApp.getContext().getString(R.string.commented_on)
                            + " " + notification.alert);
                } else {
                    holder.vContent.setText(TweekabooApp.getContext().getString(R.string.commented_on)
                            + " " + TweekabooApp.getContext().getString(R.string.your_response));
                }
            } else {
                holder.vContent.setText(notification.alert);
            }
        } else {
            holder.vContent.setText("");
        }

        if (!notification.isViewed) {
            // Set bold text for unviewed notification
            SpannableString spannableString = new SpannableString(holder.vContent.getText());
            // The span covers the whole text, from 0 to its length, so all the content turns bold.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
            holder.vContent.setText(spannableString);
        }

        // The timestamp is read as milliseconds since the epoch.
        Date dateConvert = new Date(notification.timestamp);
        holder.vDate.setText(displayDate.format(dateConvert));

        // Runs a database query on every bind.
        Entry moment = loadMoment(notification.entry_id);

        if (moment != null) {
            Long id = moment.localId;
            // The card is tagged with the entry's local id, not its server id, and set to null
            // when no entry matches so a recycled card does not keep an old tag.
            holder.vBase.setTag(id);
        } else {
            holder.vBase.setTag(null);
        }

    }

    /**
     * Filters on the "id" column and takes the first match; it returns null when nothing matches
     * or the query throws SQLException.
     */
    public Entry loadMoment(long moment_id) {
        //query for an entry with this ID and id only
        Dao<Entry, Long> entryDao;
        Entry moment = null;
        try {
            entryDao = TweekabooApp.getDBHelper().getDao(Entry.class);
            QueryBuilder<Entry, Long> query = entryDao.queryBuilder();
            query.where().eq("id", moment_id);
            List<Entry> results = query.query();
            if (results.size() > 0) {
                moment = results.get(0);
            }
        } catch (SQLException e) {
            // If the query failed
        }
        return moment;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_item, viewGroup, false);
        return new ItemViewHolder(itemView);
    }


    /**
     * Holds the notification_item child views; the card view is the one that carries the entry
     * tag.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected ImageView vImage;
        protected TextView vTitle;
        protected TextView vContent;
        protected CardView vBase;
        protected TextView vDate;

        public ItemViewHolder(View v) {
            super(v);
            vImage = v.findViewById(R.id.image);
            vTitle = v.findViewById(R.id.title);
            vContent = v.findViewById(R.id.description);
            vBase = v.findViewById(R.id.card_view);
            vDate = v.findViewById(R.id.notificationDate);
        }
    }

}
