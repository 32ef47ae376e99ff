/*
 * Wraps the fragment_new_notifications layout, whose root must be a ConstraintLayout, in a
 * ViewBinding with no child references. inflate builds the tree and bind only checks and casts the
 * root.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prinenor.indeemo.R;

public final class FragmentNewNotificationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentNewNotificationsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that bind receives the layout root. Attaching with a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_new_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewNotificationsBinding bind(@NonNull View rootView) {
    // The only check in bind, since there are no child lookups. Without it, casting null would
    // succeed and getRoot would return null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here.
    return new FragmentNewNotificationsBinding((ConstraintLayout) rootView);
  }
}
