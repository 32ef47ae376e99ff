/*
 * Wraps the fragment_edit_moment layout, whose LinearLayout root is the only view it exposes. bind
 * performs no child lookups, so any content under the root is accepted.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prinenor.indeemo.R;

public final class FragmentEditMomentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentEditMomentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditMomentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditMomentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_moment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditMomentBinding bind(@NonNull View rootView) {
    // With no lookups to fail, this check is what stops a null root, since the cast alone would
    // let null through into the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new FragmentEditMomentBinding((LinearLayout) rootView);
  }
}
