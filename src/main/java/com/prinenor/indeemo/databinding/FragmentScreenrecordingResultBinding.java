/*
 * Binds fragment_screenrecording_result: a RelativeLayout root holding two floating action
 * buttons, a guideline, a play image button, a frame, a FitVideoView, a nested RelativeLayout and
 * a plain view. inflate hands the freshly inflated root to bind, which resolves all eight children
 * by id in a fixed order and constructs the binding only if every one is found; otherwise it
 * throws naming the first id absent. The binding holds only final references, set once in the
 * constructor.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.widgets.FitVideoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentScreenrecordingResultBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton btnBack;

  @NonNull
  public final FloatingActionButton btnOk;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final FrameLayout videoFrame;

  /**
   * The only field typed with an app widget class, FitVideoView; the lookup's result is typed by
   * inference from the declaration in bind, so a view of another class under video_keyframe fails
   * with a ClassCastException rather than a missing-id error.
   */
  @NonNull
  public final FitVideoView videoKeyframe;

  /**
   * A second RelativeLayout, distinct from the root; bind finds it by the id video_layout among
   * the root's descendants.
   */
  @NonNull
  public final RelativeLayout videoLayout;

  @NonNull
  public final View view;

  private FragmentScreenrecordingResultBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton btnBack, @NonNull FloatingActionButton btnOk,
      @NonNull Guideline guideline, @NonNull ImageButton playButton,
      @NonNull FrameLayout videoFrame, @NonNull FitVideoView videoKeyframe,
      @NonNull RelativeLayout videoLayout, @NonNull View view) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnOk = btnOk;
    this.guideline = guideline;
    this.playButton = playButton;
    this.videoFrame = videoFrame;
    this.videoKeyframe = videoKeyframe;
    this.videoLayout = videoLayout;
    this.view = view;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScreenrecordingResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScreenrecordingResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The one-argument overload reaches here with a null parent and false, so the root is returned
    // detached.
    View root = inflater.inflate(R.layout.fragment_screenrecording_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScreenrecordingResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup overwrites id before searching, so after a break it holds the failing one: if
    // only play_button is missing, btn_back, btn_ok and guideline are found, id stays
    // R.id.play_button and video_frame onward are never looked up.
    missingId: {
      id = R.id.btn_back;
      FloatingActionButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      FloatingActionButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.video_frame;
      FrameLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      id = R.id.video_keyframe;
      FitVideoView videoKeyframe = ViewBindings.findChildViewById(rootView, id);
      if (videoKeyframe == null) {
        break missingId;
      }

      id = R.id.video_layout;
      RelativeLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new FragmentScreenrecordingResultBinding((RelativeLayout) rootView, btnBack, btnOk,
          guideline, playButton, videoFrame, videoKeyframe, videoLayout, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
