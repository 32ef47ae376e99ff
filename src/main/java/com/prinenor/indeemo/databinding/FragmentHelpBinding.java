/*
 * Binds the fragment_help layout: a RelativeLayout root with one required WebView. Both inflate
 * overloads end in bind, which finds webViewHelp by id and builds the holder. bind can also be
 * called on a root inflated elsewhere, as long as its type and child id match.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class FragmentHelpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView webViewHelp;

  /**
   * Private, so bind is the only way an instance is made, and only after its lookup has succeeded.
   */
  private FragmentHelpBinding(@NonNull RelativeLayout rootView, @NonNull WebView webViewHelp) {
    this.rootView = rootView;
    this.webViewHelp = webViewHelp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is not attached; the caller must
    // add getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.webViewHelp;
      WebView webViewHelp = ViewBindings.findChildViewById(rootView, id);
      if (webViewHelp == null) {
        break missingId;
      }

      return new FragmentHelpBinding((RelativeLayout) rootView, webViewHelp);
    }
    // Only the single webViewHelp lookup can lead here, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
