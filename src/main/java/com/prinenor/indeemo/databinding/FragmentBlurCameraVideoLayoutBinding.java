/*
 * Gives typed access to the nineteen child views of the fragment_blur_camera_video_layout screen
 * under its RelativeLayout root. These are a GL surface, three recording timers, flash and camera
 * toggles, task list buttons and containers, zoom buttons, a zoom slider and a gesture view.
 * Callers get an instance from inflate, which builds the tree and calls bind, or from bind on an
 * existing tree. bind looks up every child once, in a fixed order, and returns only when all
 * nineteen were found, so every public field is non-null for the life of the binding. The fields
 * hold the same view objects as the tree, so changes made through them show on screen.
 */
package com.prinenor.indeemo.databinding;

import android.opengl.GLSurfaceView;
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
import com.prinenor.indeemo.videorecording.CameraZoomSliderView;
import com.prinenor.indeemo.videorecording.GesturesControlView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FragmentBlurCameraVideoLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * One of three required Chronometer timers, along with horizontalLeftCameraTimer and
   * horizontalRightCameraTimer. A layout lacking either horizontal timer cannot be bound at all.
   */
  @NonNull
  public final Chronometer cameraTimer;

  @NonNull
  public final RelativeLayout controls;

  @NonNull
  public final LinearLayout controlsMain;

  @NonNull
  public final GesturesControlView gesturesLongPress;

  @NonNull
  public final GLSurfaceView glSurface;

  @NonNull
  public final Chronometer horizontalLeftCameraTimer;

  @NonNull
  public final Chronometer horizontalRightCameraTimer;

  /**
   * Only the container view is held here; no fragment instance is reached through this binding.
   */
  @NonNull
  public final FragmentContainerView taskListFragment;

  /**
   * A separate RelativeLayout with its own id, looked up right after taskListFragment.
   */
  @NonNull
  public final RelativeLayout taskListFragmentContainer;

  @NonNull
  public final ImageView toggleFlash;

  @NonNull
  public final ImageView toggleFrontRare;

  @NonNull
  public final ImageView video;

  /**
   * One of three required task list buttons. Their ids use mixed case, such as view_taskList, so
   * the layout ids must keep that exact casing for the R.id references to resolve.
   */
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
   * Private, so instances come only from bind, which has already checked that each argument was
   * found. Parameters follow the field order.
   */
  private FragmentBlurCameraVideoLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Chronometer cameraTimer, @NonNull RelativeLayout controls,
      @NonNull LinearLayout controlsMain, @NonNull GesturesControlView gesturesLongPress,
      @NonNull GLSurfaceView glSurface, @NonNull Chronometer horizontalLeftCameraTimer,
      @NonNull Chronometer horizontalRightCameraTimer,
      @NonNull FragmentContainerView taskListFragment,
      @NonNull RelativeLayout taskListFragmentContainer, @NonNull ImageView toggleFlash,
      @NonNull ImageView toggleFrontRare, @NonNull ImageView video,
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
    this.glSurface = glSurface;
    this.horizontalLeftCameraTimer = horizontalLeftCameraTimer;
    this.horizontalRightCameraTimer = horizontalRightCameraTimer;
    this.taskListFragment = taskListFragment;
    this.taskListFragmentContainer = taskListFragmentContainer;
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

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlurCameraVideoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes from the XML get no LayoutParams
    // from a parent until the root is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlurCameraVideoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView afterwards makes inflate return the layout's own root.
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_blur_camera_video_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlurCameraVideoLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Only one missing view is reported per call, even if several are absent. For example, if
    // gl_surface is absent, the first four lookups succeed, id is set to R.id.gl_surface, the null
    // check breaks out, and the fourteen later ids are never searched.
    missingId: {
      id = R.id.camera_timer;
      // findChildViewById searches the children of rootView and their descendants, so an id may
      // sit at any depth below the root, but the root itself is not matched.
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

      id = R.id.gl_surface;
      GLSurfaceView glSurface = ViewBindings.findChildViewById(rootView, id);
      if (glSurface == null) {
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

      // The cast comes after all the lookups, so a root of the wrong type throws
      // ClassCastException only once every child has been found.
      return new FragmentBlurCameraVideoLayoutBinding((RelativeLayout) rootView, cameraTimer,
          controls, controlsMain, gesturesLongPress, glSurface, horizontalLeftCameraTimer,
          horizontalRightCameraTimer, taskListFragment, taskListFragmentContainer, toggleFlash,
          toggleFrontRare, video, viewTaskList, viewTaskListHorizontalLeft,
          viewTaskListHorizontalRight, zoomInButton, zoomOutButton, zoomSlider, zoomSliderGroup);
    }
    // getResourceName gives a package:type/name string, for example one ending in id/gl_surface.
    // The exception carries that text so the missing view can be identified in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
