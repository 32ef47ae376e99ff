/*
 * Gives typed access to the views of a card layout rooted at a CardView: title and subject text,
 * date and time, moment media with a play button and overlay, rating, tag and comment controls,
 * and a syncing panel with progress and status. Callers get an instance from inflate, which builds
 * card_layout and passes its root to bind, or they bind an existing root directly. bind checks
 * every required child in a fixed order and returns a binding only when all are present; otherwise
 * it throws, naming the first missing id. The binding only holds references and adds no behaviour
 * of its own.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.widgets.DynamicHeightImageView;

public final class CardLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree; bind stores the same object in cardView as well.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView buttonComment;

  @NonNull
  public final TextView buttonMore;

  @NonNull
  public final LinearLayoutCompat cardTitleLayout;

  /**
   * Filled by casting the root rather than by a lookup, so it is identical to getRoot().
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout comments;

  @NonNull
  public final TextView date;

  /**
   * Typed as plain View, so bind accepts a widget of any class that carries this id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout imageHolder;

  @NonNull
  public final TextView momentErrorMessage;

  @NonNull
  public final DynamicHeightImageView momentImage;

  @NonNull
  public final LinearLayout momentTool;

  @NonNull
  public final View overlay;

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
  public final RelativeLayout subjectLayout;

  @NonNull
  public final LinearLayout syncing;

  @NonNull
  public final TextView syncingPercentage;

  @NonNull
  public final ProgressBar syncingProgress;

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
   * Private so that bind is the only caller, which means all 27 arguments have already been
   * checked for null.
   */
  private CardLayoutBinding(@NonNull CardView rootView, @NonNull TextView buttonComment,
      @NonNull TextView buttonMore, @NonNull LinearLayoutCompat cardTitleLayout,
      @NonNull CardView cardView, @NonNull LinearLayout comments, @NonNull TextView date,
      @NonNull View divider, @NonNull RelativeLayout imageHolder,
      @NonNull TextView momentErrorMessage, @NonNull DynamicHeightImageView momentImage,
      @NonNull LinearLayout momentTool, @NonNull View overlay, @NonNull ImageButton playButton,
      @NonNull ImageView ratingImageView, @NonNull TextView ratingText,
      @NonNull LinearLayout ratingTool, @NonNull TextView subject,
      @NonNull RelativeLayout subjectLayout, @NonNull LinearLayout syncing,
      @NonNull TextView syncingPercentage, @NonNull ProgressBar syncingProgress,
      @NonNull TextView syncingStatus, @NonNull TextView tagTitle, @NonNull LinearLayout tagTool,
      @NonNull TextView time, @NonNull ImageView uploadingCheckStatus) {
    this.rootView = rootView;
    this.buttonComment = buttonComment;
    this.buttonMore = buttonMore;
    this.cardTitleLayout = cardTitleLayout;
    this.cardView = cardView;
    this.comments = comments;
    this.date = date;
    this.divider = divider;
    this.imageHolder = imageHolder;
    this.momentErrorMessage = momentErrorMessage;
    this.momentImage = momentImage;
    this.momentTool = momentTool;
    this.overlay = overlay;
    this.playButton = playButton;
    this.ratingImageView = ratingImageView;
    this.ratingText = ratingText;
    this.ratingTool = ratingTool;
    this.subject = subject;
    this.subjectLayout = subjectLayout;
    this.syncing = syncing;
    this.syncingPercentage = syncingPercentage;
    this.syncingProgress = syncingProgress;
    this.syncingStatus = syncingStatus;
    this.tagTitle = tagTitle;
    this.tagTool = tagTool;
    this.time = time;
    this.uploadingCheckStatus = uploadingCheckStatus;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view by hand below; parent is still passed so the
    // inflater can build layout params that suit it.
    View root = inflater.inflate(R.layout.card_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id naming the missing view. For
    // example, if buttonComment and buttonMore are found but card_title_layout is not, id holds
    // R.id.card_title_layout when the break runs, and none of the later ids are checked.
    missingId: {
      // Ids are used exactly as declared in the layout, mixing camelCase and snake_case; renaming
      // one there needs the matching change here.
      id = R.id.buttonComment;
      TextView buttonComment = ViewBindings.findChildViewById(rootView, id);
      if (buttonComment == null) {
        break missingId;
      }

      id = R.id.buttonMore;
      TextView buttonMore = ViewBindings.findChildViewById(rootView, id);
      if (buttonMore == null) {
        break missingId;
      }

      id = R.id.card_title_layout;
      LinearLayoutCompat cardTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardTitleLayout == null) {
        break missingId;
      }

      // The root must be a CardView; another root type fails here with a ClassCastException before
      // the remaining lookups run.
      CardView cardView = (CardView) rootView;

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

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.imageHolder;
      RelativeLayout imageHolder = ViewBindings.findChildViewById(rootView, id);
      if (imageHolder == null) {
        break missingId;
      }

      id = R.id.momentErrorMessage;
      TextView momentErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (momentErrorMessage == null) {
        break missingId;
      }

      id = R.id.momentImage;
      // The generic lookup casts to the declared type on assignment, so a view with this id but of
      // another class fails with a ClassCastException instead of the missing-view error.
      DynamicHeightImageView momentImage = ViewBindings.findChildViewById(rootView, id);
      if (momentImage == null) {
        break missingId;
      }

      id = R.id.momentTool;
      LinearLayout momentTool = ViewBindings.findChildViewById(rootView, id);
      if (momentTool == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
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

      id = R.id.subject_layout;
      RelativeLayout subjectLayout = ViewBindings.findChildViewById(rootView, id);
      if (subjectLayout == null) {
        break missingId;
      }

      id = R.id.syncing;
      LinearLayout syncing = ViewBindings.findChildViewById(rootView, id);
      if (syncing == null) {
        break missingId;
      }

      id = R.id.syncing_percentage;
      TextView syncingPercentage = ViewBindings.findChildViewById(rootView, id);
      if (syncingPercentage == null) {
        break missingId;
      }

      id = R.id.syncing_progress;
      ProgressBar syncingProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncingProgress == null) {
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

      id = R.id.uploading_check_status;
      ImageView uploadingCheckStatus = ViewBindings.findChildViewById(rootView, id);
      if (uploadingCheckStatus == null) {
        break missingId;
      }

      // Reached only when all 25 lookups and the root cast succeed; rootView is cast again for the
      // root field, so root and cardView reference one object.
      return new CardLayoutBinding((CardView) rootView, buttonComment, buttonMore, cardTitleLayout,
          cardView, comments, date, divider, imageHolder, momentErrorMessage, momentImage,
          momentTool, overlay, playButton, ratingImageView, ratingText, ratingTool, subject,
          subjectLayout, syncing, syncingPercentage, syncingProgress, syncingStatus, tagTitle,
          tagTool, time, uploadingCheckStatus);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
