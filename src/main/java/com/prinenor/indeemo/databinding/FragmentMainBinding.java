/*
 * Binds the fragment_main layout, a RelativeLayout root, to nine required children. They include a
 * card RecyclerView inside a SwipeRefreshLayout slot, two container LinearLayouts, a circular
 * progress bar, a tooltip frame and an uploads row made of a layout, a linear progress indicator
 * and a text view. inflate creates the tree and bind resolves every id in a fixed order, so a
 * binding exists only when all nine views are present. Afterwards the fields never change, so the
 * holder stays tied to one inflated tree for its life.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentMainBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it with the RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView cardList;

  @NonNull
  public final LinearLayout helloContainer;

  @NonNull
  public final ProgressBarCircularIndeterminate progressBarCircularIndeterminate;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Typed FrameLayout, so the layout's tooltip view must be a FrameLayout or a subclass.
   */
  @NonNull
  public final FrameLayout tooltip;

  /**
   * uploadsLL, uploadsProgressBar and uploadsTV are looked up separately. Each must exist even if
   * the uploads row is hidden at runtime.
   */
  @NonNull
  public final LinearLayout uploadsLL;

  @NonNull
  public final LinearProgressIndicator uploadsProgressBar;

  @NonNull
  public final TextView uploadsTV;

  @NonNull
  public final LinearLayout wellcomeContainer;

  /**
   * Takes three LinearLayouts in a row of the same type. A swapped argument at the call below
   * would still compile but hand out the wrong views.
   */
  private FragmentMainBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView cardList,
      @NonNull LinearLayout helloContainer,
      @NonNull ProgressBarCircularIndeterminate progressBarCircularIndeterminate,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull FrameLayout tooltip,
      @NonNull LinearLayout uploadsLL, @NonNull LinearProgressIndicator uploadsProgressBar,
      @NonNull TextView uploadsTV, @NonNull LinearLayout wellcomeContainer) {
    this.rootView = rootView;
    this.cardList = cardList;
    this.helloContainer = helloContainer;
    this.progressBarCircularIndeterminate = progressBarCircularIndeterminate;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tooltip = tooltip;
    this.uploadsLL = uploadsLL;
    this.uploadsProgressBar = uploadsProgressBar;
    this.uploadsTV = uploadsTV;
    this.wellcomeContainer = wellcomeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither given parent layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and attaching afterwards means bind always gets the inflated root, never
    // the parent.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Nine lookups in field order. The first null breaks to the throw, so later views are not
    // checked.
    missingId: {
      id = R.id.cardList;
      RecyclerView cardList = ViewBindings.findChildViewById(rootView, id);
      if (cardList == null) {
        break missingId;
      }

      // Snake-case ids map to camel-case fields, as hello_container becomes helloContainer.
      id = R.id.hello_container;
      LinearLayout helloContainer = ViewBindings.findChildViewById(rootView, id);
      if (helloContainer == null) {
        break missingId;
      }

      id = R.id.progressBarCircularIndeterminate;
      ProgressBarCircularIndeterminate progressBarCircularIndeterminate = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCircularIndeterminate == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tooltip;
      FrameLayout tooltip = ViewBindings.findChildViewById(rootView, id);
      if (tooltip == null) {
        break missingId;
      }

      id = R.id.uploadsLL;
      LinearLayout uploadsLL = ViewBindings.findChildViewById(rootView, id);
      if (uploadsLL == null) {
        break missingId;
      }

      id = R.id.uploadsProgressBar;
      LinearProgressIndicator uploadsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadsProgressBar == null) {
        break missingId;
      }

      id = R.id.uploadsTV;
      TextView uploadsTV = ViewBindings.findChildViewById(rootView, id);
      if (uploadsTV == null) {
        break missingId;
      }

      // The id keeps its own spelling and maps to wellcomeContainer.
      id = R.id.wellcome_container;
      LinearLayout wellcomeContainer = ViewBindings.findChildViewById(rootView, id);
      if (wellcomeContainer == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly, most of all among the
      // LinearLayout arguments.
      return new FragmentMainBinding((RelativeLayout) rootView, cardList, helloContainer,
          progressBarCircularIndeterminate, swipeRefreshLayout, tooltip, uploadsLL, uploadsProgressBar,
          uploadsTV, wellcomeContainer);
    }
    // For example, if cardList is found but hello_container is absent, id is R.id.hello_container
    // and the exception names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
