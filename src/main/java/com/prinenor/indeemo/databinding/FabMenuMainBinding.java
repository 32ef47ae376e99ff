/*
 * Wraps the fab_menu_main layout, whose root is a FloatingActionsMenu, and exposes its four
 * FloatingActionButton children as fields. inflate builds the view tree and hands it to bind. bind
 * finds each button by id under the root and fails with one exception that names the first button
 * it cannot find.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public final class FabMenuMainBinding implements ViewBinding {
  @NonNull
  private final FloatingActionsMenu rootView;

  @NonNull
  public final FloatingActionButton fabImage;

  /**
   * Refers to the same object as rootView, because bind takes it from the root itself rather than
   * from a lookup.
   */
  @NonNull
  public final FloatingActionsMenu fabMenu;

  @NonNull
  public final FloatingActionButton fabNote;

  @NonNull
  public final FloatingActionButton fabScreenRecord;

  @NonNull
  public final FloatingActionButton fabVideo;

  private FabMenuMainBinding(@NonNull FloatingActionsMenu rootView,
      @NonNull FloatingActionButton fabImage, @NonNull FloatingActionsMenu fabMenu,
      @NonNull FloatingActionButton fabNote, @NonNull FloatingActionButton fabScreenRecord,
      @NonNull FloatingActionButton fabVideo) {
    this.rootView = rootView;
    this.fabImage = fabImage;
    this.fabMenu = fabMenu;
    this.fabNote = fabNote;
    this.fabScreenRecord = fabScreenRecord;
    this.fabVideo = fabVideo;
  }

  @Override
  @NonNull
  public FloatingActionsMenu getRoot() {
    return rootView;
  }

  @NonNull
  public static FabMenuMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FabMenuMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated menu as the return value. When attachToParent is true,
    // parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.fab_menu_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabMenuMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fab_image;
      FloatingActionButton fabImage = ViewBindings.findChildViewById(rootView, id);
      if (fabImage == null) {
        break missingId;
      }

      // The menu is the root itself, so it is obtained by a cast instead of a lookup and id is
      // left untouched. A root of any other type makes this throw ClassCastException before
      // fab_note is searched.
      FloatingActionsMenu fabMenu = (FloatingActionsMenu) rootView;

      id = R.id.fab_note;
      FloatingActionButton fabNote = ViewBindings.findChildViewById(rootView, id);
      if (fabNote == null) {
        break missingId;
      }

      id = R.id.fab_screen_record;
      FloatingActionButton fabScreenRecord = ViewBindings.findChildViewById(rootView, id);
      if (fabScreenRecord == null) {
        break missingId;
      }

      id = R.id.fab_video;
      FloatingActionButton fabVideo = ViewBindings.findChildViewById(rootView, id);
      if (fabVideo == null) {
        break missingId;
      }

      return new FabMenuMainBinding((FloatingActionsMenu) rootView, fabImage, fabMenu, fabNote,
          fabScreenRecord, fabVideo);
    }
    // Turns the numeric id into its resource name, so the message shows a layout id rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
