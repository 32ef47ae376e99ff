/*
 * Binds the notification_item layout, whose root is a CardView. It exposes the root a second time
 * as cardView, alongside an image, a LinearLayout and three TextViews. inflate produces the root
 * and hands it to bind. bind casts the root first, then looks up the five children in order and
 * throws an exception naming the first id that is missing.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationItemBinding
        implements ViewBinding
{
    @NonNull
    private final CardView rootView;

    // Refers to the same object as rootView, since bind fills both fields from one cast.
    @NonNull
    public final CardView cardView;
    @NonNull
    public final TextView description;
    @NonNull
    public final AppCompatImageView image;
    @NonNull
    public final LinearLayout layout;
    @NonNull
    public final TextView notificationDate;
    @NonNull
    public final TextView title;

    private NotificationItemBinding(@NonNull CardView rootView, @NonNull CardView cardView,
            @NonNull TextView description, @NonNull AppCompatImageView image,
            @NonNull LinearLayout layout, @NonNull TextView notificationDate,
            @NonNull TextView title)
    {
        this.rootView = rootView;
        this.cardView = cardView;
        this.description = description;
        this.image = image;
        this.layout = layout;
        this.notificationDate = notificationDate;
        this.title = title;
    }

    @Override
    @NonNull
    public CardView getRoot()
    {
        return rootView;
    }

    @NonNull
    public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent)
    {
        // Passing parent with attachToRoot false lets the parent's type decide the root's layout
        // params. Actually adding the root to the parent is left to the code below.
        View root = inflater.inflate(R.layout.notification_item, parent, false);
        if (attachToParent)
        {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationItemBinding bind(@NonNull View rootView)
    {
        // On the first missing child view, leave the block with its id kept in id.
        int id;
        missingId:
        {
            // Cast before any lookup, so a non-CardView root fails with ClassCastException even
            // when all the children exist. No id is set for it because it is never searched for.
            CardView cardView = (CardView) rootView;

            // Lookups run description, image, layout, notificationDate, title. For example, with
            // image and title both missing, the message names image.
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null)
            {
                break missingId;
            }

            id = R.id.image;
            AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null)
            {
                break missingId;
            }

            id = R.id.layout;
            LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null)
            {
                break missingId;
            }

            id = R.id.notificationDate;
            TextView notificationDate = ViewBindings.findChildViewById(rootView, id);
            if (notificationDate == null)
            {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null)
            {
                break missingId;
            }

            // rootView is cast a second time here, and the result is the same object as cardView.
            return new NotificationItemBinding((CardView) rootView, cardView, description, image,
                    layout, notificationDate, title);
        }
        // id still holds the value set just before the failing lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
