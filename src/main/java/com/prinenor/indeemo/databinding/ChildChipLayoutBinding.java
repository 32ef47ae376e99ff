/*
 * Binds the child chip layout: a RelativeLayout root holding two CircleImageView children, a name
 * TextView and an inner RelativeLayout. inflate builds child_chip_layout and passes the root to
 * bind. bind looks up the four children in order and returns a binding only if all of them exist;
 * otherwise it throws with the resource name of the first missing id.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ChildChipLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView childImage;

  @NonNull
  public final CircleImageView childImageGrey;

  @NonNull
  public final TextView childName;

  @NonNull
  public final RelativeLayout innerChip;

  /**
   * Private so that only bind constructs it, after every view has been checked for null.
   */
  private ChildChipLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleImageView childImage, @NonNull CircleImageView childImageGrey,
      @NonNull TextView childName, @NonNull RelativeLayout innerChip) {
    this.rootView = rootView;
    this.childImage = childImage;
    this.childImageGrey = childImageGrey;
    this.childName = childName;
    this.innerChip = innerChip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChildChipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChildChipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds by hand; parent is passed only so the root gets layout params
    // suited to it.
    View root = inflater.inflate(R.layout.child_chip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChildChipLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before searching, so a break leaves id naming the missing view: if
    // childImage is found but childImageGrey is not, the message names childImageGrey and
    // childName and innerChip are never checked.
    missingId: {
      id = R.id.childImage;
      CircleImageView childImage = ViewBindings.findChildViewById(rootView, id);
      if (childImage == null) {
        break missingId;
      }

      id = R.id.childImageGrey;
      CircleImageView childImageGrey = ViewBindings.findChildViewById(rootView, id);
      if (childImageGrey == null) {
        break missingId;
      }

      id = R.id.childName;
      TextView childName = ViewBindings.findChildViewById(rootView, id);
      if (childName == null) {
        break missingId;
      }

      id = R.id.innerChip;
      RelativeLayout innerChip = ViewBindings.findChildViewById(rootView, id);
      if (innerChip == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws a ClassCastException.
      return new ChildChipLayoutBinding((RelativeLayout) rootView, childImage, childImageGrey,
          childName, innerChip);
    }
    // getResourceName turns the failed numeric id into a readable package:type/entry name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
