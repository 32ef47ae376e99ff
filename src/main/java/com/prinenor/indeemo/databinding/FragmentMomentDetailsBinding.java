/*
 * Wraps the moment details layout so callers reach its seventeen named child views through typed
 * fields instead of repeated lookups. Both inflate methods end in bind, and bind also accepts a
 * view inflated elsewhere. bind resolves every child before it calls the private constructor, so a
 * returned instance never holds a null field. A layout lacking any child fails inside bind with a
 * NullPointerException naming that ID, rather than later at first use.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.widgets.DynamicHeightImageView;

public final class FragmentMomentDetailsBinding implements ViewBinding {
  /**
   * The outermost view of the layout, handed out by getRoot; every public field refers to a view
   * found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buttonComment;

  @NonNull
  public final LinearLayout comments;

  @NonNull
  public final TextView date;

  @NonNull
  public final RelativeLayout imageHolder;

  @NonNull
  public final View momentDivider;

  @NonNull
  public final DynamicHeightImageView momentImage;

  @NonNull
  public final LinearLayout momentTool;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageView ratingImageView;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final LinearLayout ratingTool;

  @NonNull
  public final TextView subject;

  @NonNull
  public final TextView syncingStatus;

  @NonNull
  public final TextView tagTitle;

  @NonNull
  public final LinearLayout tagTool;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView uploadingCheckStatus;

  /**
   * Private, so instances come only from bind, which passes each view only after it is confirmed
   * non-null; the references are stored as given.
   */
  private FragmentMomentDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView buttonComment, @NonNull LinearLayout comments, @NonNull TextView date,
      @NonNull RelativeLayout imageHolder, @NonNull View momentDivider,
      @NonNull DynamicHeightImageView momentImage, @NonNull LinearLayout momentTool,
      @NonNull ImageButton playButton, @NonNull ImageView ratingImageView,
      @NonNull TextView ratingText, @NonNull LinearLayout ratingTool, @NonNull TextView subject,
      @NonNull TextView syncingStatus, @NonNull TextView tagTitle, @NonNull LinearLayout tagTool,
      @NonNull TextView time, @NonNull ImageView uploadingCheckStatus) {
    this.rootView = rootView;
    this.buttonComment = buttonComment;
    this.comments = comments;
    this.date = date;
    this.imageHolder = imageHolder;
    this.momentDivider = momentDivider;
    this.momentImage = momentImage;
    this.momentTool = momentTool;
    this.playButton = playButton;
    this.ratingImageView = ratingImageView;
    this.ratingText = ratingText;
    this.ratingTool = ratingTool;
    this.subject = subject;
    this.syncingStatus = syncingStatus;
    this.tagTitle = tagTitle;
    this.tagTool = tagTool;
    this.time = time;
    this.uploadingCheckStatus = uploadingCheckStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout parameters from a container and is not attached; same
   * as the three-argument form with null and false.
   */
  @NonNull
  public static FragmentMomentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMomentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true, so parent only
    // supplies layout parameters here and attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_moment_details, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a child is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMomentDetailsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this block, skipping the constructor call and landing on the
    // error path with id still holding the failing ID. For example, if buttonComment is found but
    // comments is not, id equals R.id.comments when the break runs and the message names that
    // resource.
    missingId: {
      id = R.id.buttonComment;
      TextView buttonComment = ViewBindings.findChildViewById(rootView, id);
      if (buttonComment == null) {
        break missingId;
      }

      id = R.id.comments;
      LinearLayout comments = ViewBindings.findChildViewById(rootView, id);
      if (comments == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.imageHolder;
      RelativeLayout imageHolder = ViewBindings.findChildViewById(rootView, id);
      if (imageHolder == null) {
        break missingId;
      }

      id = R.id.momentDivider;
      View momentDivider = ViewBindings.findChildViewById(rootView, id);
      if (momentDivider == null) {
        break missingId;
      }

      id = R.id.momentImage;
      DynamicHeightImageView momentImage = ViewBindings.findChildViewById(rootView, id);
      if (momentImage == null) {
        break missingId;
      }

      id = R.id.momentTool;
      LinearLayout momentTool = ViewBindings.findChildViewById(rootView, id);
      if (momentTool == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.ratingImageView;
      ImageView ratingImageView = ViewBindings.findChildViewById(rootView, id);
      if (ratingImageView == null) {
        break missingId;
      }

      id = R.id.ratingText;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.ratingTool;
      LinearLayout ratingTool = ViewBindings.findChildViewById(rootView, id);
      if (ratingTool == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.syncingStatus;
      TextView syncingStatus = ViewBindings.findChildViewById(rootView, id);
      if (syncingStatus == null) {
        break missingId;
      }

      id = R.id.tagTitle;
      TextView tagTitle = ViewBindings.findChildViewById(rootView, id);
      if (tagTitle == null) {
        break missingId;
      }

      id = R.id.tagTool;
      LinearLayout tagTool = ViewBindings.findChildViewById(rootView, id);
      if (tagTool == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The resource ID uses underscores while the field is camel-cased; renaming the ID in the
      // layout means changing this line too.
      id = R.id.uploading_check_status;
      ImageView uploadingCheckStatus = ViewBindings.findChildViewById(rootView, id);
      if (uploadingCheckStatus == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here even after every child was found.
      return new FragmentMomentDetailsBinding((LinearLayout) rootView, buttonComment, comments,
          date, imageHolder, momentDivider, momentImage, momentTool, playButton, ratingImageView,
          ratingText, ratingTool, subject, syncingStatus, tagTitle, tagTool, time,
          uploadingCheckStatus);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // ends in id/ followed by the missing view's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
