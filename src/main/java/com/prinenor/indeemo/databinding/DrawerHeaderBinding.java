/*
 * Binds the drawer header layout, exposing its label TextView and header ImageView under a
 * RelativeLayout root. inflate builds drawer_header and hands it to bind, which throws, naming the
 * first of the two ids it cannot find.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class DrawerHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView devLabel;

  @NonNull
  public final ImageView headerImage;

  /**
   * Private so that only bind creates it, after both views have been checked for null.
   */
  private DrawerHeaderBinding(@NonNull RelativeLayout rootView, @NonNull TextView devLabel,
      @NonNull ImageView headerImage) {
    this.rootView = rootView;
    this.devLabel = devLabel;
    this.headerImage = headerImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view by hand; parent is passed only so the root gets layout
    // params that fit it.
    View root = inflater.inflate(R.layout.drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id being searched, so a break reports that view: a missing devLabel means
    // header_image is never checked.
    missingId: {
      id = R.id.devLabel;
      TextView devLabel = ViewBindings.findChildViewById(rootView, id);
      if (devLabel == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws a ClassCastException.
      return new DrawerHeaderBinding((RelativeLayout) rootView, devLabel, headerImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
