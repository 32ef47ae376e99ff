/*
 * Binds fragment_photo_result: a ConstraintLayout root with two floating action buttons, a
 * guideline, an image view and a plain view. Both inflate overloads end in bind, which looks up
 * the five children one by one in a fixed order and either returns a binding with all of them or
 * throws naming the first one missing. Nothing here keeps state beyond the final references.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentPhotoResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnBack;

  @NonNull
  public final FloatingActionButton btnOk;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView photoImageView;

  /**
   * Typed as a plain View, so any widget class carrying the id view in the layout satisfies the
   * lookup.
   */
  @NonNull
  public final View view;

  private FragmentPhotoResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnBack, @NonNull FloatingActionButton btnOk,
      @NonNull Guideline guideline, @NonNull ImageView photoImageView, @NonNull View view) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnOk = btnOk;
    this.guideline = guideline;
    this.photoImageView = photoImageView;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params for the root come from parent when one is given; with the one-argument inflate
    // the parent is null, so the inflater has no parent to build them from.
    View root = inflater.inflate(R.layout.fragment_photo_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup so that, on a break, id names exactly the child
    // that was missing; for example, if btn_ok is absent, btn_back succeeds, id is left at
    // R.id.btn_ok, and the later lookups are never run.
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

      id = R.id.photo_image_view;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new FragmentPhotoResultBinding((ConstraintLayout) rootView, btnBack, btnOk, guideline,
          photoImageView, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
