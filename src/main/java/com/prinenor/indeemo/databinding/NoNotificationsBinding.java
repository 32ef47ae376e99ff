/*
 * Binds the no_notifications layout, a RelativeLayout root with one TextView child. bind finds the
 * label by id and throws an exception naming the id if it is absent. Otherwise it stores the label
 * together with the root.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NoNotificationsBinding
        implements ViewBinding
{
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView label;
    // Same object as rootView. bind assigns the cast root to both fields, so noNotifications and
    // getRoot() return one instance.
    @NonNull
    public final RelativeLayout noNotifications;

    private NoNotificationsBinding(@NonNull RelativeLayout rootView, @NonNull TextView label,
            @NonNull RelativeLayout noNotifications)
    {
        this.rootView = rootView;
        this.label = label;
        this.noNotifications = noNotifications;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot()
    {
        return rootView;
    }

    @NonNull
    public static NoNotificationsBinding inflate(@NonNull LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NoNotificationsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent)
    {
        View root = inflater.inflate(R.layout.no_notifications, parent, false);
        if (attachToParent)
        {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NoNotificationsBinding bind(@NonNull View rootView)
    {
        // On the first missing child view, leave the block with its id kept in id.
        int id;
        missingId:
        {
            // Only the label needs a lookup, so it is the only id that can ever appear in the
            // exception message.
            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null)
            {
                break missingId;
            }

            // The root is used directly for this field rather than looked up, so no null check and
            // no id apply to it.
            RelativeLayout noNotifications = (RelativeLayout) rootView;

            return new NoNotificationsBinding((RelativeLayout) rootView, label, noNotifications);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
