/*
 * Binds fragment_tasklist_web_view: a LinearLayout root holding a ProgressBarIndeterminate, a
 * WebView, a tooltip RelativeLayout with its text view, and an overlay view. inflate and bind
 * follow one path: the layout is inflated detached, optionally added to a parent, then bind
 * resolves the five children by id in order and either returns a binding with all of them or
 * throws naming the first missing one.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

public final class FragmentTasklistWebViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed with the materialdesign library's ProgressBarIndeterminate, so the layout must declare
   * that class under this id or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ProgressBarIndeterminate tlprogressBarIndeterminate;

  @NonNull
  public final WebView tlwebView;

  @NonNull
  public final RelativeLayout tooltip;

  @NonNull
  public final TextView tooltipText;

  /**
   * Plain View type: any widget class carrying webViewOverlay in the layout passes the lookup.
   */
  @NonNull
  public final View webViewOverlay;

  private FragmentTasklistWebViewBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBarIndeterminate tlprogressBarIndeterminate, @NonNull WebView tlwebView,
      @NonNull RelativeLayout tooltip, @NonNull TextView tooltipText, @NonNull View webViewOverlay) {
    this.rootView = rootView;
    this.tlprogressBarIndeterminate = tlprogressBarIndeterminate;
    this.tlwebView = tlwebView;
    this.tooltip = tooltip;
    this.tooltipText = tooltipText;
    this.webViewOverlay = webViewOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTasklistWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTasklistWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent only supplies layout params; attaching happens on the next lines and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tasklist_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTasklistWebViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The block label shares the name of the String declared after it; labels and variables live
    // in different namespaces, so the later missingId variable does not clash with this label.
    missingId: {
      id = R.id.tlprogressBarIndeterminate;
      ProgressBarIndeterminate tlprogressBarIndeterminate = ViewBindings.findChildViewById(rootView, id);
      if (tlprogressBarIndeterminate == null) {
        break missingId;
      }

      id = R.id.tlwebView;
      WebView tlwebView = ViewBindings.findChildViewById(rootView, id);
      if (tlwebView == null) {
        break missingId;
      }

      id = R.id.tooltip;
      RelativeLayout tooltip = ViewBindings.findChildViewById(rootView, id);
      if (tooltip == null) {
        break missingId;
      }

      id = R.id.tooltipText;
      TextView tooltipText = ViewBindings.findChildViewById(rootView, id);
      if (tooltipText == null) {
        break missingId;
      }

      id = R.id.webViewOverlay;
      View webViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (webViewOverlay == null) {
        break missingId;
      }

      return new FragmentTasklistWebViewBinding((LinearLayout) rootView, tlprogressBarIndeterminate,
          tlwebView, tooltip, tooltipText, webViewOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
