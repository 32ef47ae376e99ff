/*
 * Binds the overlay_screen_recording_controls layout, a LinearLayout root with three ImageButtons.
 * Both inflate overloads end in bind, which finds the buttons by id in the order cancel,
 * pause_resume, start_stop. bind returns the binding, or throws a NullPointerException naming the
 * first id not found.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OverlayScreenRecordingControlsBinding
        implements ViewBinding
{
    @NonNull
    private final LinearLayout rootView;

    // The buttons are exposed as plain references. No click listener is set anywhere in this
    // class.
    @NonNull
    public final ImageButton cancel;
    @NonNull
    public final ImageButton pauseResume;
    @NonNull
    public final ImageButton startStop;

    private OverlayScreenRecordingControlsBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton cancel, @NonNull ImageButton pauseResume,
            @NonNull ImageButton startStop)
    {
        this.rootView = rootView;
        this.cancel = cancel;
        this.pauseResume = pauseResume;
        this.startStop = startStop;
    }

    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return rootView;
    }

    // The returned root is not attached to any container. To be shown, getRoot() has to be added
    // somewhere by the caller.
    @NonNull
    public static OverlayScreenRecordingControlsBinding inflate(@NonNull LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayScreenRecordingControlsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent)
    {
        View root = inflater.inflate(R.layout.overlay_screen_recording_controls, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it
        // directly.
        if (attachToParent)
        {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayScreenRecordingControlsBinding bind(@NonNull View rootView)
    {
        // On the first missing child view, leave the block with its id kept in id.
        int id;
        // Example: with pause_resume missing, cancel passes and id becomes R.id.pause_resume. The
        // break then skips start_stop, and that pause_resume name goes into the message.
        missingId:
        {
            id = R.id.cancel;
            ImageButton cancel = ViewBindings.findChildViewById(rootView, id);
            if (cancel == null)
            {
                break missingId;
            }

            id = R.id.pause_resume;
            ImageButton pauseResume = ViewBindings.findChildViewById(rootView, id);
            if (pauseResume == null)
            {
                break missingId;
            }

            id = R.id.start_stop;
            ImageButton startStop = ViewBindings.findChildViewById(rootView, id);
            if (startStop == null)
            {
                break missingId;
            }

            // Reached only when all three buttons were found. The root must be a LinearLayout for
            // this cast to succeed.
            return new OverlayScreenRecordingControlsBinding((LinearLayout) rootView, cancel,
                    pauseResume, startStop);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
