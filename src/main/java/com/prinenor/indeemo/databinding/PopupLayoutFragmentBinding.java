/*
 * Binds the popup_layout_fragment layout, a RelativeLayout root holding a close button and a
 * WebView, to typed fields. inflate builds the tree and passes its root to bind, which looks up
 * close_tasklist_button and then webView and throws a NullPointerException naming the first one
 * absent.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class PopupLayoutFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton closeTasklistButton;

  @NonNull
  public final WebView webView;

  private PopupLayoutFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton closeTasklistButton, @NonNull WebView webView) {
    this.rootView = rootView;
    this.closeTasklistButton = closeTasklistButton;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLayoutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLayoutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view equal to the layout root that bind
    // expects; the parent serves only to build layout params.
    View root = inflater.inflate(R.layout.popup_layout_fragment, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLayoutFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.close_tasklist_button;
      ImageButton closeTasklistButton = ViewBindings.findChildViewById(rootView, id);
      if (closeTasklistButton == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast only after both lookups, so a root of the wrong type shows up as
      // ClassCastException only when both children were found.
      return new PopupLayoutFragmentBinding((RelativeLayout) rootView, closeTasklistButton,
          webView);
    }
    // The id left over from the failed lookup is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
