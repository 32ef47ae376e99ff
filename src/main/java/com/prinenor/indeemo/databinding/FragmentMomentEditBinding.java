/*
 * Binds the moment edit layout: callers get typed references to eighteen views, covering the
 * rating and tag sections, the note input, the thumbnail strip and the scroll containers. The two
 * inflate methods always funnel into bind. bind fills seventeen of the fields by searching below
 * the root and checks each for null. The remaining field, momentEditLayout, is the root view
 * itself. Only a fully resolved set of views reaches the private constructor, so every field of a
 * returned instance is non-null.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentMomentEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonRatings;

  @NonNull
  public final MaterialButton buttonTags;

  @NonNull
  public final CardView commentLayout;

  /**
   * This is the TextInputLayout wrapper, not the text field; entered text is reached through its
   * getEditText().
   */
  @NonNull
  public final TextInputLayout editTextNote;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final CardView imageThumbnails;

  /**
   * Always the same object as rootView, so this field and getRoot() are interchangeable.
   */
  @NonNull
  public final LinearLayout momentEditLayout;

  @NonNull
  public final ScrollView momentEditScrollView;

  @NonNull
  public final LinearLayout momentInfo;

  @NonNull
  public final TextView ratingHeaderTitle;

  @NonNull
  public final ImageView ratingSmileIcon;

  @NonNull
  public final TextView ratingTitle;

  @NonNull
  public final ImageView ratingTitleErorImage;

  @NonNull
  public final RelativeLayout ratingsContainers;

  @NonNull
  public final TextView tagTitle;

  @NonNull
  public final ImageView tagTitleErorImage;

  @NonNull
  public final RelativeLayout tagsContainers;

  @NonNull
  public final TextView tagsHeaderTitle;

  /**
   * Private; bind is the only caller, and it passes rootView twice, once as the root and once as
   * momentEditLayout.
   */
  private FragmentMomentEditBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonRatings, @NonNull MaterialButton buttonTags,
      @NonNull CardView commentLayout, @NonNull TextInputLayout editTextNote,
      @NonNull HorizontalScrollView horizontalScrollView, @NonNull CardView imageThumbnails,
      @NonNull LinearLayout momentEditLayout, @NonNull ScrollView momentEditScrollView,
      @NonNull LinearLayout momentInfo, @NonNull TextView ratingHeaderTitle,
      @NonNull ImageView ratingSmileIcon, @NonNull TextView ratingTitle,
      @NonNull ImageView ratingTitleErorImage, @NonNull RelativeLayout ratingsContainers,
      @NonNull TextView tagTitle, @NonNull ImageView tagTitleErorImage,
      @NonNull RelativeLayout tagsContainers, @NonNull TextView tagsHeaderTitle) {
    this.rootView = rootView;
    this.buttonRatings = buttonRatings;
    this.buttonTags = buttonTags;
    this.commentLayout = commentLayout;
    this.editTextNote = editTextNote;
    this.horizontalScrollView = horizontalScrollView;
    this.imageThumbnails = imageThumbnails;
    this.momentEditLayout = momentEditLayout;
    this.momentEditScrollView = momentEditScrollView;
    this.momentInfo = momentInfo;
    this.ratingHeaderTitle = ratingHeaderTitle;
    this.ratingSmileIcon = ratingSmileIcon;
    this.ratingTitle = ratingTitle;
    this.ratingTitleErorImage = ratingTitleErorImage;
    this.ratingsContainers = ratingsContainers;
    this.tagTitle = tagTitle;
    this.tagTitleErorImage = tagTitleErorImage;
    this.tagsContainers = tagsContainers;
    this.tagsHeaderTitle = tagsHeaderTitle;
  }

  /**
   * The return type is narrowed from View to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMomentEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root gets no parent layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMomentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; parent only shapes the root's layout
    // parameters, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.fragment_moment_edit, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before binding, so a missing child throws after the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMomentEditBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each break leaves this block with id set to the ID just searched for, skipping the return.
    // If, say, commentLayout is absent, the two buttons were already found, id holds
    // R.id.commentLayout, and the error path reports that name.
    missingId: {
      id = R.id.buttonRatings;
      MaterialButton buttonRatings = ViewBindings.findChildViewById(rootView, id);
      if (buttonRatings == null) {
        break missingId;
      }

      id = R.id.buttonTags;
      MaterialButton buttonTags = ViewBindings.findChildViewById(rootView, id);
      if (buttonTags == null) {
        break missingId;
      }

      id = R.id.commentLayout;
      CardView commentLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentLayout == null) {
        break missingId;
      }

      id = R.id.editTextNote;
      TextInputLayout editTextNote = ViewBindings.findChildViewById(rootView, id);
      if (editTextNote == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.imageThumbnails;
      CardView imageThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (imageThumbnails == null) {
        break missingId;
      }

      // Unlike its neighbours, this field is the root itself, cast rather than searched for, so it
      // needs no null check. If the root is not a LinearLayout, the cast throws ClassCastException
      // here, after the first six children were found and before the rest are searched.
      LinearLayout momentEditLayout = (LinearLayout) rootView;

      id = R.id.momentEditScrollView;
      ScrollView momentEditScrollView = ViewBindings.findChildViewById(rootView, id);
      if (momentEditScrollView == null) {
        break missingId;
      }

      id = R.id.momentInfo;
      LinearLayout momentInfo = ViewBindings.findChildViewById(rootView, id);
      if (momentInfo == null) {
        break missingId;
      }

      id = R.id.ratingHeaderTitle;
      TextView ratingHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (ratingHeaderTitle == null) {
        break missingId;
      }

      id = R.id.ratingSmileIcon;
      ImageView ratingSmileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ratingSmileIcon == null) {
        break missingId;
      }

      id = R.id.ratingTitle;
      TextView ratingTitle = ViewBindings.findChildViewById(rootView, id);
      if (ratingTitle == null) {
        break missingId;
      }

      id = R.id.ratingTitleErorImage;
      ImageView ratingTitleErorImage = ViewBindings.findChildViewById(rootView, id);
      if (ratingTitleErorImage == null) {
        break missingId;
      }

      id = R.id.ratingsContainers;
      RelativeLayout ratingsContainers = ViewBindings.findChildViewById(rootView, id);
      if (ratingsContainers == null) {
        break missingId;
      }

      id = R.id.tagTitle;
      TextView tagTitle = ViewBindings.findChildViewById(rootView, id);
      if (tagTitle == null) {
        break missingId;
      }

      id = R.id.tagTitleErorImage;
      ImageView tagTitleErorImage = ViewBindings.findChildViewById(rootView, id);
      if (tagTitleErorImage == null) {
        break missingId;
      }

      id = R.id.tagsContainers;
      RelativeLayout tagsContainers = ViewBindings.findChildViewById(rootView, id);
      if (tagsContainers == null) {
        break missingId;
      }

      id = R.id.tagsHeaderTitle;
      TextView tagsHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tagsHeaderTitle == null) {
        break missingId;
      }

      // The same root object is passed both as rootView and, through momentEditLayout, as a named
      // field.
      return new FragmentMomentEditBinding((LinearLayout) rootView, buttonRatings, buttonTags,
          commentLayout, editTextNote, horizontalScrollView, imageThumbnails, momentEditLayout,
          momentEditScrollView, momentInfo, ratingHeaderTitle, ratingSmileIcon, ratingTitle,
          ratingTitleErorImage, ratingsContainers, tagTitle, tagTitleErorImage, tagsContainers,
          tagsHeaderTitle);
    }
    // The numeric ID is turned into its full package:type/entry resource name so the message
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
