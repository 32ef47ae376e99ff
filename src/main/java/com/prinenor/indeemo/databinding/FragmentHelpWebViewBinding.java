/*
 * Binds the fragment_help_web_view layout, whose root must be a LinearLayout, to four required
 * children: a WebView, an indeterminate progress bar, a RelativeLayout tooltip and a plain overlay
 * View. inflate produces the tree and bind resolves the ids one after another, stopping at the
 * first absent one. The holder only exposes views and adds no behaviour.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

public final class FragmentHelpWebViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView helpWebView;

  @NonNull
  public final ProgressBarIndeterminate progressBarIndeterminate;

  @NonNull
  public final RelativeLayout tooltip;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View webViewOverlay;

  private FragmentHelpWebViewBinding(@NonNull LinearLayout rootView, @NonNull WebView helpWebView,
      @NonNull ProgressBarIndeterminate progressBarIndeterminate, @NonNull RelativeLayout tooltip,
      @NonNull View webViewOverlay) {
    this.rootView = rootView;
    this.helpWebView = helpWebView;
    this.progressBarIndeterminate = progressBarIndeterminate;
    this.tooltip = tooltip;
    this.webViewOverlay = webViewOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params; attachment happens below.
    View root = inflater.inflate(R.layout.fragment_help_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpWebViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order, and the first null breaks out. Only that id is reported, and
    // later ids are never checked.
    missingId: {
      id = R.id.helpWebView;
      WebView helpWebView = ViewBindings.findChildViewById(rootView, id);
      if (helpWebView == null) {
        break missingId;
      }

      id = R.id.progressBarIndeterminate;
      // The lookup's result type is inferred from this declaration. A view with this id of some
      // other class makes the assignment throw ClassCastException instead of taking the
      // missing-view path.
      ProgressBarIndeterminate progressBarIndeterminate = ViewBindings.findChildViewById(rootView, id);
      if (progressBarIndeterminate == null) {
        break missingId;
      }

      // This tooltip is a RelativeLayout. The same id name is bound as a FrameLayout in
      // FragmentMainBinding, because each layout is checked on its own.
      id = R.id.tooltip;
      RelativeLayout tooltip = ViewBindings.findChildViewById(rootView, id);
      if (tooltip == null) {
        break missingId;
      }

      id = R.id.webViewOverlay;
      View webViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (webViewOverlay == null) {
        break missingId;
      }

      // Reached only when all four views were found. The root must still be a LinearLayout for the
      // cast.
      return new FragmentHelpWebViewBinding((LinearLayout) rootView, helpWebView,
          progressBarIndeterminate, tooltip, webViewOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
