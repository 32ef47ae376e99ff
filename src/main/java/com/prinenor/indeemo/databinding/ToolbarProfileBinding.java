/*
 * Binds the toolbar_profile layout, whose root view is itself the Toolbar, so bind needs no child
 * lookup. inflate builds the tree and passes its root to bind, which checks for null and casts the
 * root once for both fields.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.prinenor.indeemo.R;

public final class ToolbarProfileBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * Same object as rootView; both fields expose the root Toolbar.
   */
  @NonNull
  public final Toolbar profileToolbar;

  private ToolbarProfileBinding(@NonNull Toolbar rootView, @NonNull Toolbar profileToolbar) {
    this.rootView = rootView;
    this.profileToolbar = profileToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the Toolbar root rather than the parent.
    View root = inflater.inflate(R.layout.toolbar_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarProfileBinding bind(@NonNull View rootView) {
    // This binding looks up no children, so its only failure cases are a null root, reported with
    // the message rootView, and a root of the wrong type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Toolbar throws ClassCastException here.
    Toolbar profileToolbar = (Toolbar) rootView;

    return new ToolbarProfileBinding((Toolbar) rootView, profileToolbar);
  }
}
