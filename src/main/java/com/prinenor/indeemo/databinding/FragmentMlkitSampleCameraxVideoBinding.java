/*
 * Binds the fragment_mlkit_sample_camerax_video layout, a RelativeLayout root, to twenty required
 * views. These are a CameraX PreviewView, a GraphicOverlay, a GesturesControlView, three
 * Chronometer timers, flash, camera and video ImageViews, three task-list action buttons, a
 * fragment container, zoom buttons with a CameraZoomSliderView and their grouping layouts. inflate
 * creates the tree from the resource and may attach it to a parent, and bind resolves all twenty
 * ids in declaration order. Any absent id stops binding with a NullPointerException naming it, so
 * callers never see a partly bound screen. Once built, the fields are final and stay tied to that
 * one tree.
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
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.videorecording.CameraZoomSliderView;
import com.prinenor.indeemo.videorecording.GesturesControlView;
import com.prinenor.indeemo.widgets.mlkitsample.GraphicOverlay;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FragmentMlkitSampleCameraxVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * One of three separate Chronometer fields, alongside horizontalLeftCameraTimer and
   * horizontalRightCameraTimer. Each is its own view, and the binding does not link them.
   */
  @NonNull
  public final Chronometer cameraTimer;

  @NonNull
  public final RelativeLayout controls;

  @NonNull
  public final LinearLayout controlsMain;

  /**
   * A project-specific view class. The view with this id must be a GesturesControlView or a
   * subclass, or binding fails with ClassCastException.
   */
  @NonNull
  public final GesturesControlView gesturesLongPress;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final Chronometer horizontalLeftCameraTimer;

  @NonNull
  public final Chronometer horizontalRightCameraTimer;

  /**
   * A CameraX view. It only holds the view; nothing here connects a camera to it.
   */
  @NonNull
  public final PreviewView previewView;

  /**
   * Holds the container view only. A fragment placed inside it is not part of this binding.
   */
  @NonNull
  public final FragmentContainerView taskListFragment;

  /**
   * A RelativeLayout with a separate id from taskListFragment, so both must exist in the layout.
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
   * One of three ExtendedFloatingActionButtons with distinct ids. Each must be present even if
   * only one is shown at a time.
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

  /**
   * A project-specific slider view, found by zoom_slider. zoomSliderGroup is a separate
   * RelativeLayout id and must also exist.
   */
  @NonNull
  public final CameraZoomSliderView zoomSlider;

  @NonNull
  public final RelativeLayout zoomSliderGroup;

  /**
   * Parameters include several groups of the same type: three Chronometers, three ImageViews,
   * three ExtendedFloatingActionButtons, two Buttons and three RelativeLayouts besides the root.
   * An argument swapped within a group compiles but binds the wrong view.
   */
  private FragmentMlkitSampleCameraxVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull Chronometer cameraTimer, @NonNull RelativeLayout controls,
      @NonNull LinearLayout controlsMain, @NonNull GesturesControlView gesturesLongPress,
      @NonNull GraphicOverlay graphicOverlay, @NonNull Chronometer horizontalLeftCameraTimer,
      @NonNull Chronometer horizontalRightCameraTimer, @NonNull PreviewView previewView,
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
    this.graphicOverlay = graphicOverlay;
    this.horizontalLeftCameraTimer = horizontalLeftCameraTimer;
    this.horizontalRightCameraTimer = horizontalRightCameraTimer;
    this.previewView = previewView;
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
  public static FragmentMlkitSampleCameraxVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is neither attached nor given parent layout params. The caller
    // must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMlkitSampleCameraxVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens in the next step so bind
    // receives the root itself.
    View root = inflater.inflate(R.layout.fragment_mlkit_sample_camerax_video, parent, false);
    // A null parent with attachToParent true makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMlkitSampleCameraxVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Twenty lookups, from camera_timer first to zoom_slider_group last. The first null breaks
    // out, so only that id is reported and later ones go unchecked.
    missingId: {
      id = R.id.camera_timer;
      Chronometer cameraTimer = ViewBindings.findChildViewById(rootView, id);
      if (cameraTimer == null) {
        break missingId;
      }

      // Each lookup is by id under the root, so fields stay valid if views are re-nested in the
      // layout, as long as ids and types are kept.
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

      id = R.id.graphic_overlay;
      // The result type comes from this declaration. A view with this id of another class fails
      // with ClassCastException rather than the missing-view message.
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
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

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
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

      // The id video maps directly to an ImageView field of the same name.
      id = R.id.video;
      ImageView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // Mixed-case ids keep their case after the underscore, so view_taskList becomes
      // viewTaskList.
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

      // Reached only when all twenty lookups succeed. The root must also be a RelativeLayout for
      // the cast to hold.
      return new FragmentMlkitSampleCameraxVideoBinding((RelativeLayout) rootView, cameraTimer,
          controls, controlsMain, gesturesLongPress, graphicOverlay, horizontalLeftCameraTimer,
          horizontalRightCameraTimer, previewView, taskListFragment, taskListFragmentContainer,
          toggleFlash, toggleFrontRare, video, viewTaskList, viewTaskListHorizontalLeft,
          viewTaskListHorizontalRight, zoomInButton, zoomOutButton, zoomSlider, zoomSliderGroup);
    }
    // For example, if every view up to preview_view is found but task_list_fragment is absent, id
    // is R.id.task_list_fragment and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
