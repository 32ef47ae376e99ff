/*
 * Binds the views of the fragment_native_tasklist_detail layout to typed final fields for direct
 * access. Either inflate overload inflates the tree and passes its root to bind. bind looks up
 * thirty-one required descendants by ID in a fixed order and reuses the root itself as
 * mScrollView. If any lookup fails, it throws with that view's resource name; otherwise it hands
 * all references to the private constructor. A binding only holds references, and getRoot gives
 * back the ScrollView that was bound.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every field is final and assigned once by the constructor, so one binding always refers to the
 * single tree it was built from.
 */
public final class FragmentNativeTasklistDetailBinding implements ViewBinding {
  /**
   * Exposed through getRoot with the narrowed ScrollView type. The same object is also stored in
   * mScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below is non-null in any existing binding, because bind throws before
   * construction when a lookup returns null.
   */
  @NonNull
  public final ImageButton arrowButton;

  /**
   * Despite its name, this field holds a TextInputLayout, so the layout element with this ID must
   * be a TextInputLayout or subclass. The text-entry widget typed TextInputEditText is
   * etResponseTitle.
   */
  @NonNull
  public final TextInputLayout editTextNote;

  @NonNull
  public final TextInputEditText etResponseTitle;

  @NonNull
  public final ConstraintLayout fixedLayout;

  @NonNull
  public final LinearLayout hiddenView;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final CardView imageThumbnails;

  @NonNull
  public final LinearLayout llTLDetailCompletionPerc;

  @NonNull
  public final LinearLayout llTaskDetailEndDate;

  /**
   * Refers to the same ScrollView as rootView rather than to a child. Scrolling through either
   * reference affects the same view.
   */
  @NonNull
  public final ScrollView mScrollView;

  @NonNull
  public final RadioButton rbRatingHighLevel;

  @NonNull
  public final RadioButton rbRatingHigherLevel;

  @NonNull
  public final RadioButton rbRatingLowLevel;

  @NonNull
  public final RadioButton rbRatingLowerLevel;

  @NonNull
  public final RadioButton rbRatingMediumLevel;

  /**
   * The radio buttons above are stored as separate fields, so code that reads a selection through
   * rgRatings and code that touches the buttons directly both work on the same view objects.
   */
  @NonNull
  public final RadioGroup rgRatings;

  @NonNull
  public final CardView tlDetailCardview;

  @NonNull
  public final TextView tvDetailNoteCount;

  @NonNull
  public final TextView tvDetailPhotoCount;

  @NonNull
  public final TextView tvDetailRequiredResponses;

  @NonNull
  public final TextView tvDetailVideoCount;

  @NonNull
  public final TextView tvRatingsLabel;

  @NonNull
  public final TextView tvTLDetailAddPhoto;

  @NonNull
  public final TextView tvTLDetailAddSR;

  @NonNull
  public final TextView tvTLDetailAddVideo;

  @NonNull
  public final TextView tvTLDetailCancel;

  @NonNull
  public final TextView tvTLDetailCompletionPerc;

  @NonNull
  public final TextView tvTLDetailNewResponse;

  @NonNull
  public final TextView tvTLDetailPost;

  @NonNull
  public final TextView tvTaskDetailEndDate;

  @NonNull
  public final TextView tvTaskListDetailTitle;

  @NonNull
  public final WebView wvTaskListDetailDescription;

  /**
   * Private, so instances come only from bind, which supplies rootView twice: once as the root and
   * once as mScrollView.
   */
  private FragmentNativeTasklistDetailBinding(@NonNull ScrollView rootView,
      @NonNull ImageButton arrowButton, @NonNull TextInputLayout editTextNote,
      @NonNull TextInputEditText etResponseTitle, @NonNull ConstraintLayout fixedLayout,
      @NonNull LinearLayout hiddenView, @NonNull HorizontalScrollView horizontalScrollView,
      @NonNull CardView imageThumbnails, @NonNull LinearLayout llTLDetailCompletionPerc,
      @NonNull LinearLayout llTaskDetailEndDate, @NonNull ScrollView mScrollView,
      @NonNull RadioButton rbRatingHighLevel, @NonNull RadioButton rbRatingHigherLevel,
      @NonNull RadioButton rbRatingLowLevel, @NonNull RadioButton rbRatingLowerLevel,
      @NonNull RadioButton rbRatingMediumLevel, @NonNull RadioGroup rgRatings,
      @NonNull CardView tlDetailCardview, @NonNull TextView tvDetailNoteCount,
      @NonNull TextView tvDetailPhotoCount, @NonNull TextView tvDetailRequiredResponses,
      @NonNull TextView tvDetailVideoCount, @NonNull TextView tvRatingsLabel,
      @NonNull TextView tvTLDetailAddPhoto, @NonNull TextView tvTLDetailAddSR,
      @NonNull TextView tvTLDetailAddVideo, @NonNull TextView tvTLDetailCancel,
      @NonNull TextView tvTLDetailCompletionPerc, @NonNull TextView tvTLDetailNewResponse,
      @NonNull TextView tvTLDetailPost, @NonNull TextView tvTaskDetailEndDate,
      @NonNull TextView tvTaskListDetailTitle, @NonNull WebView wvTaskListDetailDescription) {
    this.rootView = rootView;
    this.arrowButton = arrowButton;
    this.editTextNote = editTextNote;
    this.etResponseTitle = etResponseTitle;
    this.fixedLayout = fixedLayout;
    this.hiddenView = hiddenView;
    this.horizontalScrollView = horizontalScrollView;
    this.imageThumbnails = imageThumbnails;
    this.llTLDetailCompletionPerc = llTLDetailCompletionPerc;
    this.llTaskDetailEndDate = llTaskDetailEndDate;
    this.mScrollView = mScrollView;
    this.rbRatingHighLevel = rbRatingHighLevel;
    this.rbRatingHigherLevel = rbRatingHigherLevel;
    this.rbRatingLowLevel = rbRatingLowLevel;
    this.rbRatingLowerLevel = rbRatingLowerLevel;
    this.rbRatingMediumLevel = rbRatingMediumLevel;
    this.rgRatings = rgRatings;
    this.tlDetailCardview = tlDetailCardview;
    this.tvDetailNoteCount = tvDetailNoteCount;
    this.tvDetailPhotoCount = tvDetailPhotoCount;
    this.tvDetailRequiredResponses = tvDetailRequiredResponses;
    this.tvDetailVideoCount = tvDetailVideoCount;
    this.tvRatingsLabel = tvRatingsLabel;
    this.tvTLDetailAddPhoto = tvTLDetailAddPhoto;
    this.tvTLDetailAddSR = tvTLDetailAddSR;
    this.tvTLDetailAddVideo = tvTLDetailAddVideo;
    this.tvTLDetailCancel = tvTLDetailCancel;
    this.tvTLDetailCompletionPerc = tvTLDetailCompletionPerc;
    this.tvTLDetailNewResponse = tvTLDetailNewResponse;
    this.tvTLDetailPost = tvTLDetailPost;
    this.tvTaskDetailEndDate = tvTaskDetailEndDate;
    this.tvTaskListDetailTitle = tvTaskListDetailTitle;
    this.wvTaskListDetailDescription = wvTaskListDetailDescription;
  }

  /**
   * Returns the object bound in bind. It is identical to mScrollView.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root has no container LayoutParams and stays detached until
   * the caller adds it.
   */
  @NonNull
  public static FragmentNativeTasklistDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot fixed at false, so the returned view is the layout root that bind
   * expects. It attaches manually only when asked. A non-null parent still shapes the root's
   * LayoutParams. attachToParent true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static FragmentNativeTasklistDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_native_tasklist_detail, parent, false);
    // Attachment precedes bind, so a failing bind leaves the root already added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up views in the order listed below. The first null result stops the search, and the
   * exception names that ID only. For example, with both rgRatings and tvTLDetailPost absent, the
   * message names rgRatings. The root must be a ScrollView, and each found view must match its
   * field's class, or a ClassCastException is thrown instead.
   */
  @NonNull
  public static FragmentNativeTasklistDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of this labelled block skips the successful return and leaves id at the failing
    // ID for the message below.
    missingId: {
      // Some resource IDs are snake_case (arrow_button, fixed_layout, hidden_view,
      // tl_detail_cardview) while the fields are camelCase, so a failure message shows the
      // snake_case entry name, not the field name.
      id = R.id.arrow_button;
      // The generic result is cast to ImageButton on assignment. A view with this ID of another
      // class throws ClassCastException before the null check.
      ImageButton arrowButton = ViewBindings.findChildViewById(rootView, id);
      if (arrowButton == null) {
        break missingId;
      }

      id = R.id.editTextNote;
      TextInputLayout editTextNote = ViewBindings.findChildViewById(rootView, id);
      if (editTextNote == null) {
        break missingId;
      }

      id = R.id.etResponseTitle;
      TextInputEditText etResponseTitle = ViewBindings.findChildViewById(rootView, id);
      if (etResponseTitle == null) {
        break missingId;
      }

      id = R.id.fixed_layout;
      ConstraintLayout fixedLayout = ViewBindings.findChildViewById(rootView, id);
      if (fixedLayout == null) {
        break missingId;
      }

      id = R.id.hidden_view;
      LinearLayout hiddenView = ViewBindings.findChildViewById(rootView, id);
      if (hiddenView == null) {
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

      id = R.id.llTLDetailCompletionPerc;
      LinearLayout llTLDetailCompletionPerc = ViewBindings.findChildViewById(rootView, id);
      if (llTLDetailCompletionPerc == null) {
        break missingId;
      }

      id = R.id.llTaskDetailEndDate;
      LinearLayout llTaskDetailEndDate = ViewBindings.findChildViewById(rootView, id);
      if (llTaskDetailEndDate == null) {
        break missingId;
      }

      // Taken from rootView by cast, not by ID lookup, so it can never trigger the missing-ID
      // path. If rootView is not a ScrollView, the ClassCastException arises here, after the nine
      // lookups above have already succeeded. A missing view among those nine is therefore
      // reported first.
      ScrollView mScrollView = (ScrollView) rootView;

      id = R.id.rbRatingHighLevel;
      RadioButton rbRatingHighLevel = ViewBindings.findChildViewById(rootView, id);
      if (rbRatingHighLevel == null) {
        break missingId;
      }

      id = R.id.rbRatingHigherLevel;
      RadioButton rbRatingHigherLevel = ViewBindings.findChildViewById(rootView, id);
      if (rbRatingHigherLevel == null) {
        break missingId;
      }

      id = R.id.rbRatingLowLevel;
      RadioButton rbRatingLowLevel = ViewBindings.findChildViewById(rootView, id);
      if (rbRatingLowLevel == null) {
        break missingId;
      }

      id = R.id.rbRatingLowerLevel;
      RadioButton rbRatingLowerLevel = ViewBindings.findChildViewById(rootView, id);
      if (rbRatingLowerLevel == null) {
        break missingId;
      }

      id = R.id.rbRatingMediumLevel;
      RadioButton rbRatingMediumLevel = ViewBindings.findChildViewById(rootView, id);
      if (rbRatingMediumLevel == null) {
        break missingId;
      }

      id = R.id.rgRatings;
      // Looked up independently of the five buttons. Success here does not depend on the buttons
      // being its children, only on all six IDs existing somewhere under rootView.
      RadioGroup rgRatings = ViewBindings.findChildViewById(rootView, id);
      if (rgRatings == null) {
        break missingId;
      }

      id = R.id.tl_detail_cardview;
      CardView tlDetailCardview = ViewBindings.findChildViewById(rootView, id);
      if (tlDetailCardview == null) {
        break missingId;
      }

      id = R.id.tvDetailNoteCount;
      TextView tvDetailNoteCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailNoteCount == null) {
        break missingId;
      }

      id = R.id.tvDetailPhotoCount;
      TextView tvDetailPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailPhotoCount == null) {
        break missingId;
      }

      id = R.id.tvDetailRequiredResponses;
      TextView tvDetailRequiredResponses = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailRequiredResponses == null) {
        break missingId;
      }

      id = R.id.tvDetailVideoCount;
      TextView tvDetailVideoCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailVideoCount == null) {
        break missingId;
      }

      id = R.id.tvRatingsLabel;
      TextView tvRatingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingsLabel == null) {
        break missingId;
      }

      id = R.id.tvTLDetailAddPhoto;
      TextView tvTLDetailAddPhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvTLDetailAddPhoto == null) {
        break missingId;
      }

      id = R.id.tvTLDetailAddSR;
      TextView tvTLDetailAddSR = ViewBindings.findChildViewById(rootView, id);
      if (tvTLDetailAddSR == null) {
        break missingId;
      }

      id = R.id.tvTLDetailAddVideo;
      TextView tvTLDetailAddVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvTLDetailAddVideo == null) {
        break missingId;
      }

      id = R.id.tvTLDetailCancel;
      TextView tvTLDetailCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvTLDetailCancel == null) {
        break missingId;
      }

      id = R.id.tvTLDetailCompletionPerc;
      TextView tvTLDetailCompletionPerc = ViewBindings.findChildViewById(rootView, id);
      if (tvTLDetailCompletionPerc == null) {
        break missingId;
      }

      id = R.id.tvTLDetailNewResponse;
      TextView tvTLDetailNewResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvTLDetailNewResponse == null) {
        break missingId;
      }

      id = R.id.tvTLDetailPost;
      TextView tvTLDetailPost = ViewBindings.findChildViewById(rootView, id);
      if (tvTLDetailPost == null) {
        break missingId;
      }

      id = R.id.tvTaskDetailEndDate;
      TextView tvTaskDetailEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskDetailEndDate == null) {
        break missingId;
      }

      id = R.id.tvTaskListDetailTitle;
      TextView tvTaskListDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskListDetailTitle == null) {
        break missingId;
      }

      id = R.id.wvTaskListDetailDescription;
      WebView wvTaskListDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (wvTaskListDetailDescription == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. rootView and mScrollView are passed as the same
      // object.
      return new FragmentNativeTasklistDetailBinding((ScrollView) rootView, arrowButton, editTextNote,
          etResponseTitle, fixedLayout, hiddenView, horizontalScrollView, imageThumbnails,
          llTLDetailCompletionPerc, llTaskDetailEndDate, mScrollView, rbRatingHighLevel,
          rbRatingHigherLevel, rbRatingLowLevel, rbRatingLowerLevel, rbRatingMediumLevel,
          rgRatings, tlDetailCardview, tvDetailNoteCount, tvDetailPhotoCount,
          tvDetailRequiredResponses, tvDetailVideoCount, tvRatingsLabel, tvTLDetailAddPhoto,
          tvTLDetailAddSR, tvTLDetailAddVideo, tvTLDetailCancel, tvTLDetailCompletionPerc,
          tvTLDetailNewResponse, tvTLDetailPost, tvTaskDetailEndDate, tvTaskListDetailTitle,
          wvTaskListDetailDescription);
    }
    // getResourceName converts the numeric ID into its package:type/entry name, and throws
    // Resources.NotFoundException if rootView's resources do not know the ID. The String may reuse
    // the label's name because labels and variables occupy separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the absent view as a NullPointerException, since the binding promises non-null
    // fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
