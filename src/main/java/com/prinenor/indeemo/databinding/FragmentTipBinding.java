/*
 * Binds fragment_tip: a FrameLayout root with left and right AppCompatButtons, an image view and a
 * title text view. bind looks the four children up by id in order and constructs the binding only
 * when all are found, otherwise throwing with the resource name of the first id missing; both
 * inflate overloads end in that same call.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class FragmentTipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnArrowLeft;

  @NonNull
  public final AppCompatButton btnArrowRight;

  @NonNull
  public final ImageView imgTip;

  @NonNull
  public final TextView title;

  private FragmentTipBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton btnArrowLeft, @NonNull AppCompatButton btnArrowRight,
      @NonNull ImageView imgTip, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnArrowLeft = btnArrowLeft;
    this.btnArrowRight = btnArrowRight;
    this.imgTip = imgTip;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params but never attaches; the explicit addView
    // below does that, only when asked, and throws if parent is null.
    View root = inflater.inflate(R.layout.fragment_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTipBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // For example, with img_tip missing, the two arrow buttons are found, id is left at
    // R.id.img_tip, and the title lookup is skipped before the error is raised.
    missingId: {
      id = R.id.btn_arrow_left;
      AppCompatButton btnArrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnArrowLeft == null) {
        break missingId;
      }

      id = R.id.btn_arrow_right;
      AppCompatButton btnArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (btnArrowRight == null) {
        break missingId;
      }

      id = R.id.img_tip;
      ImageView imgTip = ViewBindings.findChildViewById(rootView, id);
      if (imgTip == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast happens only after all children are found, so a root that is not a
      // FrameLayout surfaces as a ClassCastException here.
      return new FragmentTipBinding((FrameLayout) rootView, btnArrowLeft, btnArrowRight, imgTip,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
