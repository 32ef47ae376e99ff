/*
 * Binds the fragment_device_folder layout, whose root is a FrameLayout, to two required
 * descendants: a RecyclerView and a ProgressBarIndeterminate from the com.gc.materialdesign
 * library. inflate builds the layout and passes its root to bind. bind looks up folderView first
 * and progressBarIndeterminate second, and throws with the missing id's name if either is absent.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

public final class FragmentDeviceFolderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView folderView;

  @NonNull
  public final ProgressBarIndeterminate progressBarIndeterminate;

  private FragmentDeviceFolderBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView folderView, @NonNull ProgressBarIndeterminate progressBarIndeterminate) {
    this.rootView = rootView;
    this.folderView = folderView;
    this.progressBarIndeterminate = progressBarIndeterminate;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_device_folder, parent, false);
    // A true attachToParent needs a non-null parent, and the root is added before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If both views are missing, only folderView is reported, since its lookup runs first and the
   * search stops there.
   */
  @NonNull
  public static FragmentDeviceFolderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.folderView;
      RecyclerView folderView = ViewBindings.findChildViewById(rootView, id);
      if (folderView == null) {
        break missingId;
      }

      id = R.id.progressBarIndeterminate;
      ProgressBarIndeterminate progressBarIndeterminate = ViewBindings.findChildViewById(rootView, id);
      if (progressBarIndeterminate == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type throws ClassCastException here even
      // after both lookups succeed.
      return new FragmentDeviceFolderBinding((FrameLayout) rootView, folderView,
          progressBarIndeterminate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
