/*
 * Binds the fragment_gallery_view layout, whose root must be a FrameLayout, to a holder exposing
 * its RecyclerView. inflate creates the tree from the resource and optionally attaches it; bind
 * does the id lookup. A missing galleryView throws NullPointerException naming that id instead of
 * returning a partly filled binding.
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

public final class FragmentGalleryViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView galleryView;

  private FragmentGalleryViewBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView galleryView) {
    this.rootView = rootView;
    this.galleryView = galleryView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the next lines alone decide whether the
    // root joins the parent.
    View root = inflater.inflate(R.layout.fragment_gallery_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.galleryView;
      RecyclerView galleryView = ViewBindings.findChildViewById(rootView, id);
      if (galleryView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException, not the
      // missing-view error.
      return new FragmentGalleryViewBinding((FrameLayout) rootView, galleryView);
    }
    // For example, with no galleryView child, id is R.id.galleryView and its resource name appears
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
