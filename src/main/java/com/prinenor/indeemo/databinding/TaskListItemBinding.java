/*
 * Binds the task_list_item layout, whose LinearLayout root holds two LinearLayout groups and seven
 * TextViews, to typed fields so a caller can fill in one item without repeated lookups. inflate
 * builds the tree and hands its root to bind; bind can also be given a root that already exists.
 * bind resolves nine ids in a fixed order and throws a NullPointerException naming the first
 * absent one. Only after all nine succeed does it build the binding, and that binding never
 * changes afterwards.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class TaskListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llCompletionPerc;

  @NonNull
  public final LinearLayout llTaskEndDate;

  @NonNull
  public final TextView tvCompletionPerc;

  @NonNull
  public final TextView tvNoteCount;

  @NonNull
  public final TextView tvPhotoCount;

  @NonNull
  public final TextView tvRequiredResponses;

  @NonNull
  public final TextView tvTaskEndDate;

  @NonNull
  public final TextView tvTaskListName;

  @NonNull
  public final TextView tvVideoCount;

  /**
   * Stores the nine views that bind has resolved, plus the root, without any checks, so callers
   * can rely on every field being non-null only because bind rejects missing views first.
   */
  private TaskListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llCompletionPerc, @NonNull LinearLayout llTaskEndDate,
      @NonNull TextView tvCompletionPerc, @NonNull TextView tvNoteCount,
      @NonNull TextView tvPhotoCount, @NonNull TextView tvRequiredResponses,
      @NonNull TextView tvTaskEndDate, @NonNull TextView tvTaskListName,
      @NonNull TextView tvVideoCount) {
    this.rootView = rootView;
    this.llCompletionPerc = llCompletionPerc;
    this.llTaskEndDate = llTaskEndDate;
    this.tvCompletionPerc = tvCompletionPerc;
    this.tvNoteCount = tvNoteCount;
    this.tvPhotoCount = tvPhotoCount;
    this.tvRequiredResponses = tvRequiredResponses;
    this.tvTaskEndDate = tvTaskEndDate;
    this.tvTaskListName = tvTaskListName;
    this.tvVideoCount = tvVideoCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout attributes are not turned into layout params
    // until the view is placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the item root, not the parent, which is
    // what bind needs to search.
    View root = inflater.inflate(R.layout.task_list_item, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent makes this call throw.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    missingId: {
      // The order of these checks decides which id the error names; for example, if both
      // tvNoteCount and tvVideoCount are missing, only tvNoteCount is reported.
      id = R.id.llCompletionPerc;
      LinearLayout llCompletionPerc = ViewBindings.findChildViewById(rootView, id);
      if (llCompletionPerc == null) {
        break missingId;
      }

      id = R.id.llTaskEndDate;
      LinearLayout llTaskEndDate = ViewBindings.findChildViewById(rootView, id);
      if (llTaskEndDate == null) {
        break missingId;
      }

      id = R.id.tvCompletionPerc;
      TextView tvCompletionPerc = ViewBindings.findChildViewById(rootView, id);
      if (tvCompletionPerc == null) {
        break missingId;
      }

      id = R.id.tvNoteCount;
      TextView tvNoteCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteCount == null) {
        break missingId;
      }

      id = R.id.tvPhotoCount;
      TextView tvPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoCount == null) {
        break missingId;
      }

      id = R.id.tvRequiredResponses;
      TextView tvRequiredResponses = ViewBindings.findChildViewById(rootView, id);
      if (tvRequiredResponses == null) {
        break missingId;
      }

      id = R.id.tvTaskEndDate;
      TextView tvTaskEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskEndDate == null) {
        break missingId;
      }

      id = R.id.tvTaskListName;
      TextView tvTaskListName = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskListName == null) {
        break missingId;
      }

      id = R.id.tvVideoCount;
      TextView tvVideoCount = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoCount == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after all lookups, so a root of another type fails
      // with ClassCastException instead of the missing-view error.
      return new TaskListItemBinding((LinearLayout) rootView, llCompletionPerc, llTaskEndDate,
          tvCompletionPerc, tvNoteCount, tvPhotoCount, tvRequiredResponses, tvTaskEndDate,
          tvTaskListName, tvVideoCount);
    }
    // Converts the id of the failed lookup into its resource name so the exception says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
