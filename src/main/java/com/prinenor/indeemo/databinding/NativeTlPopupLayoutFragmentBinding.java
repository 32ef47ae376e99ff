/*
 * Wraps the views of the native_tl_popup_layout_fragment layout in one object, so callers reach
 * each child through a typed final field instead of repeated lookups. Both inflate overloads end
 * in the three-argument one, which inflates the layout resource and passes the root to bind. bind
 * looks up every required child by id in a fixed order. It then either builds the binding or
 * throws an exception naming the first absent id. Once built, an instance never changes which
 * views it refers to.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

/**
 * Exposes fourteen child views plus the root. Every field is set once in the private constructor,
 * so instances come only from inflate or bind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NativeTlPopupLayoutFragmentBinding
        implements ViewBinding
{
    // Top-level view of the inflated layout. bind casts the passed view to RelativeLayout, so a
    // root of another type fails with ClassCastException once all the child lookups have
    // succeeded.
    @NonNull
    private final RelativeLayout rootView;

    // The public child fields below are final and never null after construction, because bind
    // returns only when every lookup has succeeded.
    @NonNull
    public final ImageButton backTasklistButton;
    @NonNull
    public final ImageButton closeTasklistButton;
    @NonNull
    public final LinearLayout llPopupTaskDetailCompletionPerc;
    @NonNull
    public final LinearLayout llPopupTaskDetailEndDate;
    @NonNull
    public final LinearLayout llPopupTaskDetails;
    @NonNull
    public final LinearLayout llPopupTaskListEntries;
    @NonNull
    public final TextView tvPopupTaskDetailCompletionPerc;
    @NonNull
    public final TextView tvPopupTaskDetailEndDate;
    @NonNull
    public final TextView tvPopupTaskDetailNoteCount;
    @NonNull
    public final TextView tvPopupTaskDetailPhotoCount;
    @NonNull
    public final TextView tvPopupTaskDetailRequiredResponses;
    @NonNull
    public final TextView tvPopupTaskDetailVideoCount;
    @NonNull
    public final TextView tvPopupTaskDetailsTitle;
    // Only the reference is stored here. Nothing in this class loads content into the WebView.
    @NonNull
    public final WebView wvPopupTaskDetailsDescription;

    // Private, so the only caller is bind. It just stores views that have already been checked,
    // with the arguments in the same order as the fields.
    private NativeTlPopupLayoutFragmentBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageButton backTasklistButton, @NonNull ImageButton closeTasklistButton,
            @NonNull LinearLayout llPopupTaskDetailCompletionPerc,
            @NonNull LinearLayout llPopupTaskDetailEndDate,
            @NonNull LinearLayout llPopupTaskDetails,
            @NonNull LinearLayout llPopupTaskListEntries,
            @NonNull TextView tvPopupTaskDetailCompletionPerc,
            @NonNull TextView tvPopupTaskDetailEndDate,
            @NonNull TextView tvPopupTaskDetailNoteCount,
            @NonNull TextView tvPopupTaskDetailPhotoCount,
            @NonNull TextView tvPopupTaskDetailRequiredResponses,
            @NonNull TextView tvPopupTaskDetailVideoCount, @NonNull TextView tvPopupTaskDetailsTitle,
            @NonNull WebView wvPopupTaskDetailsDescription)
    {
        this.rootView = rootView;
        this.backTasklistButton = backTasklistButton;
        this.closeTasklistButton = closeTasklistButton;
        this.llPopupTaskDetailCompletionPerc = llPopupTaskDetailCompletionPerc;
        this.llPopupTaskDetailEndDate = llPopupTaskDetailEndDate;
        this.llPopupTaskDetails = llPopupTaskDetails;
        this.llPopupTaskListEntries = llPopupTaskListEntries;
        this.tvPopupTaskDetailCompletionPerc = tvPopupTaskDetailCompletionPerc;
        this.tvPopupTaskDetailEndDate = tvPopupTaskDetailEndDate;
        this.tvPopupTaskDetailNoteCount = tvPopupTaskDetailNoteCount;
        this.tvPopupTaskDetailPhotoCount = tvPopupTaskDetailPhotoCount;
        this.tvPopupTaskDetailRequiredResponses = tvPopupTaskDetailRequiredResponses;
        this.tvPopupTaskDetailVideoCount = tvPopupTaskDetailVideoCount;
        this.tvPopupTaskDetailsTitle = tvPopupTaskDetailsTitle;
        this.wvPopupTaskDetailsDescription = wvPopupTaskDetailsDescription;
    }

    // Returns the RelativeLayout type rather than View, so callers can use layout-specific methods
    // without a cast.
    @Override
    @NonNull
    public RelativeLayout getRoot()
    {
        return rootView;
    }

    // Inflates with a null parent and no attaching. The root therefore gets no layout params from
    // a parent.
    @NonNull
    public static NativeTlPopupLayoutFragmentBinding inflate(@NonNull LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    // Always calls LayoutInflater.inflate with attachToRoot false and then adds the view itself.
    // The returned root is therefore the layout's own top view, not the parent. A non-null parent
    // still supplies layout params for the root.
    @NonNull
    public static NativeTlPopupLayoutFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent)
    {
        View root = inflater.inflate(R.layout.native_tl_popup_layout_fragment, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it
        // directly.
        if (attachToParent)
        {
            parent.addView(root);
        }
        // Binding runs after attaching, so a missing child still throws even though the root has
        // already been added to parent.
        return bind(root);
    }

    // Works on any view whose subtree holds the expected ids, including one inflated elsewhere.
    // The lookups search below rootView, and the checks run in field order.
    @NonNull
    public static NativeTlPopupLayoutFragmentBinding bind(@NonNull View rootView)
    {
        // On the first missing child view, leave the block with its id kept in id.
        int id;
        // Example: if the back button is found but close_tasklist_button is not, id holds
        // R.id.close_tasklist_button at the break. The exception names that entry even if later
        // views are also absent.
        missingId:
        {
            id = R.id.back_tasklist_button;
            ImageButton backTasklistButton = ViewBindings.findChildViewById(rootView, id);
            if (backTasklistButton == null)
            {
                break missingId;
            }

            id = R.id.close_tasklist_button;
            ImageButton closeTasklistButton = ViewBindings.findChildViewById(rootView, id);
            if (closeTasklistButton == null)
            {
                break missingId;
            }

            id = R.id.llPopupTaskDetailCompletionPerc;
            LinearLayout llPopupTaskDetailCompletionPerc = ViewBindings.findChildViewById(rootView,
                    id);
            if (llPopupTaskDetailCompletionPerc == null)
            {
                break missingId;
            }

            id = R.id.llPopupTaskDetailEndDate;
            LinearLayout llPopupTaskDetailEndDate = ViewBindings.findChildViewById(rootView, id);
            if (llPopupTaskDetailEndDate == null)
            {
                break missingId;
            }

            id = R.id.llPopupTaskDetails;
            LinearLayout llPopupTaskDetails = ViewBindings.findChildViewById(rootView, id);
            if (llPopupTaskDetails == null)
            {
                break missingId;
            }

            id = R.id.llPopupTaskListEntries;
            LinearLayout llPopupTaskListEntries = ViewBindings.findChildViewById(rootView, id);
            if (llPopupTaskListEntries == null)
            {
                break missingId;
            }

            id = R.id.tvPopupTaskDetailCompletionPerc;
            TextView tvPopupTaskDetailCompletionPerc = ViewBindings.findChildViewById(rootView, id);
            if (tvPopupTaskDetailCompletionPerc == null)
            {
                break missingId;
            }

            id = R.id.tvPopupTaskDetailEndDate;
            TextView tvPopupTaskDetailEndDate = ViewBindings.findChildViewById(rootView, id);
            if (tvPopupTaskDetailEndDate == null)
            {
                break missingId;
            }

            id = R.id.tvPopupTaskDetailNoteCount;
            TextView tvPopupTaskDetailNoteCount = ViewBindings.findChildViewById(rootView, id);
            if (tvPopupTaskDetailNoteCount == null)
            {
                break missingId;
            }

            id = R.id.tvPopupTaskDetailPhotoCount;
            TextView tvPopupTaskDetailPhotoCount = ViewBindings.findChildViewById(rootView, id);
            if (tvPopupTaskDetailPhotoCount == null)
            {
                break missingId;
            }

            id = R.id.tvPopupTaskDetailRequiredResponses;
            TextView tvPopupTaskDetailRequiredResponses = ViewBindings.findChildViewById(rootView,
                    id);
            if (tvPopupTaskDetailRequiredResponses == null)
            {
                break missingId;
            }

            id = R.id.tvPopupTaskDetailVideoCount;
            TextView tvPopupTaskDetailVideoCount = ViewBindings.findChildViewById(rootView, id);
            if (tvPopupTaskDetailVideoCount == null)
            {
                break missingId;
            }

            id = R.id.tvPopupTaskDetailsTitle;
            TextView tvPopupTaskDetailsTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPopupTaskDetailsTitle == null)
            {
                break missingId;
            }

            id = R.id.wvPopupTaskDetailsDescription;
            WebView wvPopupTaskDetailsDescription = ViewBindings.findChildViewById(rootView, id);
            if (wvPopupTaskDetailsDescription == null)
            {
                break missingId;
            }

            // Reached only when all fourteen lookups returned non-null views. The cast of the root
            // to RelativeLayout happens here, after the child checks.
            return new NativeTlPopupLayoutFragmentBinding(
                    (RelativeLayout) rootView, backTasklistButton, closeTasklistButton,
                    llPopupTaskDetailCompletionPerc, llPopupTaskDetailEndDate, llPopupTaskDetails,
                    llPopupTaskListEntries, tvPopupTaskDetailCompletionPerc,
                    tvPopupTaskDetailEndDate, tvPopupTaskDetailNoteCount,
                    tvPopupTaskDetailPhotoCount, tvPopupTaskDetailRequiredResponses,
                    tvPopupTaskDetailVideoCount, tvPopupTaskDetailsTitle,
                    wvPopupTaskDetailsDescription);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // shows a readable resource name instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout that lacks a required id fails here, at bind time, rather than leaving a null
        // field to be found later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
