/*
 * Gives typed, final access to the views of the fragment_camera_video layout. The inflate methods
 * build the view tree from that layout and hand its root to bind. bind looks up nineteen required
 * descendant views by id in a fixed order, then passes them to the private constructor along with
 * the root cast to RelativeLayout. Instances come only from these static methods, and every field
 * is final, so each one keeps the same view for the binding's whole life. A missing id stops bind
 * with an exception naming it, so no field of a returned binding is null.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.videorecording.AutoFitTextureView;
import com.prinenor.indeemo.videorecording.CameraZoomSliderView;
import com.prinenor.indeemo.videorecording.GesturesControlView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FragmentCameraVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Chronometer cameraTimer;

  @NonNull
  public final RelativeLayout controls;

  @NonNull
  public final LinearLayout controlsMain;

  @NonNull
  public final GesturesControlView gesturesLongPress;

  @NonNull
  public final Chronometer horizontalLeftCameraTimer;

  @NonNull
  public final Chronometer horizontalRightCameraTimer;

  @NonNull
  public final FragmentContainerView taskListFragment;

  @NonNull
  public final RelativeLayout taskListFragmentContainer;

  /**
   * Typed as AutoFitTextureView. FragmentCameraxVideoLayoutBinding holds a PreviewView in this
   * position and otherwise exposes the same field names.
   */
  @NonNull
  public final AutoFitTextureView texture;

  @NonNull
  public final ImageView toggleFlash;

  @NonNull
  public final ImageView toggleFrontRare;

  @NonNull
  public final ImageView video;

  @NonNull
  public final ExtendedFloatingActionButton viewTaskList;

  @NonNull
  public final ExtendedFloatingActionButton viewTaskListHorizontalLeft;

  @NonNull
  public final ExtendedFloatingActionButton viewTaskListHorizontalRight;

  @NonNull
  public final Button zoomInButton;

  @NonNull
  public final Button zoomOutButton;

  @NonNull
  public final CameraZoomSliderView zoomSlider;

  @NonNull
  public final RelativeLayout zoomSliderGroup;

  /**
   * Private, so an instance exists only after every lookup in bind has succeeded. The argument
   * order must match the call in bind exactly, because several parameters share a type: three
   * Chronometers, four RelativeLayouts counting the root, three ImageViews, three
   * ExtendedFloatingActionButtons and two Buttons. Swapping two same-typed arguments still
   * compiles but wires a field to the wrong view.
   */
  private FragmentCameraVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull Chronometer cameraTimer, @NonNull RelativeLayout controls,
      @NonNull LinearLayout controlsMain, @NonNull GesturesControlView gesturesLongPress,
      @NonNull Chronometer horizontalLeftCameraTimer,
      @NonNull Chronometer horizontalRightCameraTimer,
      @NonNull FragmentContainerView taskListFragment,
      @NonNull RelativeLayout taskListFragmentContainer, @NonNull AutoFitTextureView texture,
      @NonNull ImageView toggleFlash, @NonNull ImageView toggleFrontRare, @NonNull ImageView video,
      @NonNull ExtendedFloatingActionButton viewTaskList,
      @NonNull ExtendedFloatingActionButton viewTaskListHorizontalLeft,
      @NonNull ExtendedFloatingActionButton viewTaskListHorizontalRight,
      @NonNull Button zoomInButton, @NonNull Button zoomOutButton,
      @NonNull CameraZoomSliderView zoomSlider, @NonNull RelativeLayout zoomSliderGroup) {
    this.rootView = rootView;
    this.cameraTimer = cameraTimer;
    this.controls = controls;
    this.controlsMain = controlsMain;
    this.gesturesLongPress = gesturesLongPress;
    this.horizontalLeftCameraTimer = horizontalLeftCameraTimer;
    this.horizontalRightCameraTimer = horizontalRightCameraTimer;
    this.taskListFragment = taskListFragment;
    this.taskListFragmentContainer = taskListFragmentContainer;
    this.texture = texture;
    this.toggleFlash = toggleFlash;
    this.toggleFrontRare = toggleFrontRare;
    this.video = video;
    this.viewTaskList = viewTaskList;
    this.viewTaskListHorizontalLeft = viewTaskListHorizontalLeft;
    this.viewTaskListHorizontalRight = viewTaskListHorizontalRight;
    this.zoomInButton = zoomInButton;
    this.zoomOutButton = zoomOutButton;
    this.zoomSlider = zoomSlider;
    this.zoomSliderGroup = zoomSliderGroup;
  }

  /**
   * Narrows the View return type declared by ViewBinding to RelativeLayout, so callers can use
   * RelativeLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater does not turn the root element's layout_ attributes
   * into layout params. The root gets default params unless the caller supplies its own when
   * adding it.
   */
  @NonNull
  public static FragmentCameraVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching, so LayoutInflater can build root layout params
    // that suit the parent's type. attachToRoot stays false because inflating with true would
    // return parent instead of the new root, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_camera_video, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException. The
    // view is added before bind runs, so if bind then throws for a missing id, the root stays a
    // child of parent even though no binding is returned.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the listed order and stop at the first null, so only one missing view is
   * reported. If both zoom_in_button and zoom_out_button were absent, the message would name
   * zoom_in_button, which is checked first.
   */
  @NonNull
  public static FragmentCameraVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every break from this label skips past the return to the error code below.
    missingId: {
      id = R.id.camera_timer;
      // findChildViewById searches the root's descendants, not the root itself. A view of an
      // incompatible type under this id fails the assignment's implicit cast with
      // ClassCastException instead of yielding null.
      Chronometer cameraTimer = ViewBindings.findChildViewById(rootView, id);
      if (cameraTimer == null) {
        break missingId;
      }

      id = R.id.controls;
      RelativeLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.controls_main;
      LinearLayout controlsMain = ViewBindings.findChildViewById(rootView, id);
      if (controlsMain == null) {
        break missingId;
      }

      id = R.id.gestures_long_press;
      GesturesControlView gesturesLongPress = ViewBindings.findChildViewById(rootView, id);
      if (gesturesLongPress == null) {
        break missingId;
      }

      id = R.id.horizontal_left_camera_timer;
      Chronometer horizontalLeftCameraTimer = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLeftCameraTimer == null) {
        break missingId;
      }

      id = R.id.horizontal_right_camera_timer;
      Chronometer horizontalRightCameraTimer = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRightCameraTimer == null) {
        break missingId;
      }

      id = R.id.task_list_fragment;
      FragmentContainerView taskListFragment = ViewBindings.findChildViewById(rootView, id);
      if (taskListFragment == null) {
        break missingId;
      }

      id = R.id.task_list_fragment_container;
      RelativeLayout taskListFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskListFragmentContainer == null) {
        break missingId;
      }

      id = R.id.texture;
      AutoFitTextureView texture = ViewBindings.findChildViewById(rootView, id);
      if (texture == null) {
        break missingId;
      }

      id = R.id.toggle_flash;
      ImageView toggleFlash = ViewBindings.findChildViewById(rootView, id);
      if (toggleFlash == null) {
        break missingId;
      }

      id = R.id.toggle_front_rare;
      ImageView toggleFrontRare = ViewBindings.findChildViewById(rootView, id);
      if (toggleFrontRare == null) {
        break missingId;
      }

      id = R.id.video;
      ImageView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.view_taskList;
      ExtendedFloatingActionButton viewTaskList = ViewBindings.findChildViewById(rootView, id);
      if (viewTaskList == null) {
        break missingId;
      }

      id = R.id.view_taskList_horizontal_left;
      ExtendedFloatingActionButton viewTaskListHorizontalLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewTaskListHorizontalLeft == null) {
        break missingId;
      }

      id = R.id.view_taskList_horizontal_right;
      ExtendedFloatingActionButton viewTaskListHorizontalRight = ViewBindings.findChildViewById(rootView, id);
      if (viewTaskListHorizontalRight == null) {
        break missingId;
      }

      id = R.id.zoom_in_button;
      Button zoomInButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomInButton == null) {
        break missingId;
      }

      id = R.id.zoom_out_button;
      Button zoomOutButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomOutButton == null) {
        break missingId;
      }

      id = R.id.zoom_slider;
      CameraZoomSliderView zoomSlider = ViewBindings.findChildViewById(rootView, id);
      if (zoomSlider == null) {
        break missingId;
      }

      id = R.id.zoom_slider_group;
      RelativeLayout zoomSliderGroup = ViewBindings.findChildViewById(rootView, id);
      if (zoomSliderGroup == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. The RelativeLayout cast comes after
      // them, so a root of another type fails with ClassCastException only once every id has been
      // found.
      return new FragmentCameraVideoBinding((RelativeLayout) rootView, cameraTimer, controls,
          controlsMain, gesturesLongPress, horizontalLeftCameraTimer, horizontalRightCameraTimer,
          taskListFragment, taskListFragmentContainer, texture, toggleFlash, toggleFrontRare, video,
          viewTaskList, viewTaskListHorizontalLeft, viewTaskListHorizontalRight, zoomInButton,
          zoomOutButton, zoomSlider, zoomSliderGroup);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, for example one
    // ending in id/zoom_slider, so the message is readable rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
