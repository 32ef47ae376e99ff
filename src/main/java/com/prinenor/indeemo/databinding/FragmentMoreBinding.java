/*
 * Binds the more screen, whose root is a ConstraintLayout, exposing its contact, help and logout
 * buttons, a copy-email image button and the text view next to it. Both inflate methods end in
 * bind. bind confirms each of the five children exists before the private constructor runs, so
 * every field of a returned instance is non-null.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class FragmentMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnContact;

  @NonNull
  public final ImageButton btnCopyEmail;

  @NonNull
  public final Button btnHelp;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final TextView tvCopyEmail;

  private FragmentMoreBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnContact,
      @NonNull ImageButton btnCopyEmail, @NonNull Button btnHelp, @NonNull Button btnLogout,
      @NonNull TextView tvCopyEmail) {
    this.rootView = rootView;
    this.btnContact = btnContact;
    this.btnCopyEmail = btnCopyEmail;
    this.btnHelp = btnHelp;
    this.btnLogout = btnLogout;
    this.tvCopyEmail = tvCopyEmail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; when attachToParent is true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMoreBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The first failed lookup breaks out here with id still set to that view's ID; for example, a
    // missing btnHelp leaves id equal to R.id.btnHelp.
    missingId: {
      id = R.id.btnContact;
      Button btnContact = ViewBindings.findChildViewById(rootView, id);
      if (btnContact == null) {
        break missingId;
      }

      id = R.id.btnCopyEmail;
      ImageButton btnCopyEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyEmail == null) {
        break missingId;
      }

      id = R.id.btnHelp;
      Button btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.tvCopyEmail;
      TextView tvCopyEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyEmail == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new FragmentMoreBinding((ConstraintLayout) rootView, btnContact, btnCopyEmail, btnHelp,
          btnLogout, tvCopyEmail);
    }
    // The numeric ID becomes its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
