/*
 * Binds fragment_reminders: a RelativeLayout root with a button and two text views. Callers get a
 * binding from inflate or from bind on an already inflated view; bind resolves
 * check_task_list_button, notificationDate and notification_text_label in that order and throws on
 * the first one absent, so partial bindings are never returned.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class FragmentRemindersBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button checkTaskListButton;

  @NonNull
  public final TextView notificationDate;

  @NonNull
  public final TextView notificationTextLabel;

  private FragmentRemindersBinding(@NonNull RelativeLayout rootView,
      @NonNull Button checkTaskListButton, @NonNull TextView notificationDate,
      @NonNull TextView notificationTextLabel) {
    this.rootView = rootView;
    this.checkTaskListButton = checkTaskListButton;
    this.notificationDate = notificationDate;
    this.notificationTextLabel = notificationTextLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemindersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemindersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; attachment is done with addView afterwards only when
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_reminders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemindersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block acts as a single exit for every failed lookup: a break skips the
    // constructor and falls through to the error path with id still set to the missing child's id.
    missingId: {
      id = R.id.check_task_list_button;
      Button checkTaskListButton = ViewBindings.findChildViewById(rootView, id);
      if (checkTaskListButton == null) {
        break missingId;
      }

      id = R.id.notificationDate;
      TextView notificationDate = ViewBindings.findChildViewById(rootView, id);
      if (notificationDate == null) {
        break missingId;
      }

      id = R.id.notification_text_label;
      TextView notificationTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (notificationTextLabel == null) {
        break missingId;
      }

      // The root is cast here, after all lookups succeed, so a root that is not a RelativeLayout
      // fails with a ClassCastException only when every child is present.
      return new FragmentRemindersBinding((RelativeLayout) rootView, checkTaskListButton,
          notificationDate, notificationTextLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
