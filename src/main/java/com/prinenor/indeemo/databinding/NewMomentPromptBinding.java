/*
 * Holds typed references to the card and the two TextViews of the new_moment_prompt layout, whose
 * root is a LinearLayout. Both inflate overloads end in bind, which looks up each child by id.
 * bind then either builds the binding or throws a NullPointerException naming the first id it
 * could not find.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NewMomentPromptBinding
        implements ViewBinding
{
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CardView cardView;
    @NonNull
    public final TextView subject;
    @NonNull
    public final TextView tapPrompt;

    private NewMomentPromptBinding(@NonNull LinearLayout rootView, @NonNull CardView cardView,
            @NonNull TextView subject, @NonNull TextView tapPrompt)
    {
        this.rootView = rootView;
        this.cardView = cardView;
        this.subject = subject;
        this.tapPrompt = tapPrompt;
    }

    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return rootView;
    }

    @NonNull
    public static NewMomentPromptBinding inflate(@NonNull LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NewMomentPromptBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent)
    {
        // attachToRoot is always false here. When attaching is requested, addView below does it,
        // so the view passed to bind is the inflated root, not the parent.
        View root = inflater.inflate(R.layout.new_moment_prompt, parent, false);
        if (attachToParent)
        {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NewMomentPromptBinding bind(@NonNull View rootView)
    {
        // On the first missing child view, leave the block with its id kept in id.
        int id;
        // Lookup order is card_view, subject, tapPrompt. If both subject and tapPrompt are absent,
        // only subject is reported, because the break happens at the first null.
        missingId:
        {
            id = R.id.card_view;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null)
            {
                break missingId;
            }

            id = R.id.subject;
            TextView subject = ViewBindings.findChildViewById(rootView, id);
            if (subject == null)
            {
                break missingId;
            }

            id = R.id.tapPrompt;
            TextView tapPrompt = ViewBindings.findChildViewById(rootView, id);
            if (tapPrompt == null)
            {
                break missingId;
            }

            // The LinearLayout cast comes after all the lookups. A root of another type with all
            // children present fails here with ClassCastException instead.
            return new NewMomentPromptBinding((LinearLayout) rootView, cardView, subject,
                    tapPrompt);
        }
        // Converts the id kept from the failed step into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
