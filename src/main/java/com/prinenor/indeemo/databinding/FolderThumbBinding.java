/*
 * Binds the folder_thumb layout: two text labels and a thumbnail image under a LinearLayout root.
 * That root is exposed both through getRoot and as imgHolder. Instances come from inflate or bind.
 * bind checks the three child lookups in order and stops at the first one that is absent.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class FolderThumbBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView folderLabel;

  @NonNull
  public final TextView folderName;

  /**
   * Same object as rootView; bind assigns it by casting the root.
   */
  @NonNull
  public final LinearLayout imgHolder;

  @NonNull
  public final ImageView imgThumb;

  private FolderThumbBinding(@NonNull LinearLayout rootView, @NonNull TextView folderLabel,
      @NonNull TextView folderName, @NonNull LinearLayout imgHolder, @NonNull ImageView imgThumb) {
    this.rootView = rootView;
    this.folderLabel = folderLabel;
    this.folderName = folderName;
    this.imgHolder = imgHolder;
    this.imgThumb = imgThumb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching afterwards keeps the return value as the thumbnail's own root.
    // Parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.folder_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderThumbBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.folderLabel;
      TextView folderLabel = ViewBindings.findChildViewById(rootView, id);
      if (folderLabel == null) {
        break missingId;
      }

      id = R.id.folderName;
      TextView folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      // No id is written here because nothing is searched. If rootView is not a LinearLayout, the
      // cast throws ClassCastException before imgThumb is looked up.
      LinearLayout imgHolder = (LinearLayout) rootView;

      id = R.id.imgThumb;
      ImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      return new FolderThumbBinding((LinearLayout) rootView, folderLabel, folderName, imgHolder,
          imgThumb);
    }
    // For example, a tree that holds folderLabel and folderName but no imgThumb reaches here with
    // id equal to R.id.imgThumb, so the message ends in that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
