/*
 * Binds the fragment_gallery_screen layout to typed fields. inflate builds the view tree and
 * passes its root to bind, which looks up the one required FrameLayout by id and wraps it,
 * together with the root, in an immutable holder. Callers use getRoot for the whole tree and
 * fragmentParent for the child.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class FragmentGalleryScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentParent;

  private FragmentGalleryScreenBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentParent) {
    this.rootView = rootView;
    this.fragmentParent = fragmentParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params here. Attaching is done
    // separately, so bind always receives the inflated root itself.
    View root = inflater.inflate(R.layout.fragment_gallery_screen, parent, false);
    // attachToParent true requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.fragment_parent;
      FrameLayout fragmentParent = ViewBindings.findChildViewById(rootView, id);
      if (fragmentParent == null) {
        break missingId;
      }

      return new FragmentGalleryScreenBinding((LinearLayout) rootView, fragmentParent);
    }
    // Reached only through a break, so id still holds the lookup that failed. It is turned into a
    // readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
