/*
 * Binds the overlay_screen_recording_banner layout: a LinearLayout root holding a nested
 * LinearLayout, a caption TextView and a Chronometer. inflate inflates the resource and passes the
 * root to bind, which finds the three children by id. bind then either returns the binding or
 * throws an exception naming the first missing id.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OverlayScreenRecordingBannerBinding
        implements ViewBinding
{
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout indeemoBanner;
    @NonNull
    public final TextView indeemoBannerCaption;
    // Only the Chronometer reference is stored. Nothing in this class starts it, stops it or sets
    // its base.
    @NonNull
    public final Chronometer indeemoBannerTimer;

    private OverlayScreenRecordingBannerBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout indeemoBanner, @NonNull TextView indeemoBannerCaption,
            @NonNull Chronometer indeemoBannerTimer)
    {
        this.rootView = rootView;
        this.indeemoBanner = indeemoBanner;
        this.indeemoBannerCaption = indeemoBannerCaption;
        this.indeemoBannerTimer = indeemoBannerTimer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return rootView;
    }

    @NonNull
    public static OverlayScreenRecordingBannerBinding inflate(@NonNull LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayScreenRecordingBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent)
    {
        // The one-argument inflate reaches here with parent null and attachToParent false. In that
        // case the root is neither attached nor given layout params from a parent.
        View root = inflater.inflate(R.layout.overlay_screen_recording_banner, parent, false);
        if (attachToParent)
        {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayScreenRecordingBannerBinding bind(@NonNull View rootView)
    {
        // On the first missing child view, leave the block with its id kept in id.
        int id;
        missingId:
        {
            // Checked first, so if both the banner container and the timer are absent, the message
            // names the container's id, not the timer's.
            id = R.id.indeemo_banner;
            LinearLayout indeemoBanner = ViewBindings.findChildViewById(rootView, id);
            if (indeemoBanner == null)
            {
                break missingId;
            }

            id = R.id.indeemo_banner_caption;
            TextView indeemoBannerCaption = ViewBindings.findChildViewById(rootView, id);
            if (indeemoBannerCaption == null)
            {
                break missingId;
            }

            id = R.id.indeemo_banner_timer;
            Chronometer indeemoBannerTimer = ViewBindings.findChildViewById(rootView, id);
            if (indeemoBannerTimer == null)
            {
                break missingId;
            }

            // The root is cast to LinearLayout only after all three children have been found.
            return new OverlayScreenRecordingBannerBinding((LinearLayout) rootView, indeemoBanner,
                    indeemoBannerCaption, indeemoBannerTimer);
        }
        // Resolves the id kept from the failed step into its name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
