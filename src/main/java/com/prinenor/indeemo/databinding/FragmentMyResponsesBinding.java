/*
 * Binds the my responses layout, which exposes no child views, only its RelativeLayout root.
 * Inflating or binding yields an object whose sole job is to hand that root back through getRoot.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prinenor.indeemo.R;

public final class FragmentMyResponsesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private FragmentMyResponsesBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyResponsesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyResponsesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_my_responses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyResponsesBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check is the only validation; a non-RelativeLayout
    // root then fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentMyResponsesBinding((RelativeLayout) rootView);
  }
}
