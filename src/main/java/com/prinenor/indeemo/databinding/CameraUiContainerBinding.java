/*
 * Wraps the camera screen layout so callers reach its capture, camera-switch, light, zoom and
 * gesture views through typed fields instead of repeated lookups. Callers get an instance from
 * inflate, which builds camera_ui_container and hands its root to bind, or they call bind on a
 * root they already hold. bind resolves every required child by id and either returns a binding
 * whose fields are all non-null or throws, naming the first id it could not find. The instance
 * keeps no state beyond these view references, all taken from one inflated tree.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.videorecording.CameraZoomSliderView;
import com.prinenor.indeemo.videorecording.GesturesControlView;

public final class CameraUiContainerBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind stores the same object in cameraUiContainer.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton cameraCaptureButton;

  @NonNull
  public final ImageView cameraSwitchButton;

  /**
   * Not a child lookup: bind fills this with the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout cameraUiContainer;

  @NonNull
  public final RelativeLayout controls;

  @NonNull
  public final LinearLayout controlsMain;

  @NonNull
  public final GesturesControlView gesturesLongPress;

  @NonNull
  public final ImageView lightSwitchButton;

  @NonNull
  public final PreviewView viewFinder;

  @NonNull
  public final Button zoomInButton;

  @NonNull
  public final Button zoomOutButton;

  @NonNull
  public final CameraZoomSliderView zoomSlider;

  @NonNull
  public final RelativeLayout zoomSliderGroup;

  /**
   * Private so that bind is the only way to build one, which means every argument has already been
   * checked for null.
   */
  private CameraUiContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton cameraCaptureButton, @NonNull ImageView cameraSwitchButton,
      @NonNull RelativeLayout cameraUiContainer, @NonNull RelativeLayout controls,
      @NonNull LinearLayout controlsMain, @NonNull GesturesControlView gesturesLongPress,
      @NonNull ImageView lightSwitchButton, @NonNull PreviewView viewFinder,
      @NonNull Button zoomInButton, @NonNull Button zoomOutButton,
      @NonNull CameraZoomSliderView zoomSlider, @NonNull RelativeLayout zoomSliderGroup) {
    this.rootView = rootView;
    this.cameraCaptureButton = cameraCaptureButton;
    this.cameraSwitchButton = cameraSwitchButton;
    this.cameraUiContainer = cameraUiContainer;
    this.controls = controls;
    this.controlsMain = controlsMain;
    this.gesturesLongPress = gesturesLongPress;
    this.lightSwitchButton = lightSwitchButton;
    this.viewFinder = viewFinder;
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
  public static CameraUiContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraUiContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below; parent is still given so the inflater can
    // build matching layout params for the root.
    View root = inflater.inflate(R.layout.camera_ui_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraUiContainerBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the search, so when a check breaks out of this block, id
    // names the view that was missing. Lookups run in field order and stop at the first failure:
    // if camera_capture_button is found but camera_switch_button is not, the error names
    // camera_switch_button and the later ids are never checked.
    missingId: {
      id = R.id.camera_capture_button;
      ImageButton cameraCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureButton == null) {
        break missingId;
      }

      id = R.id.camera_switch_button;
      ImageView cameraSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwitchButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type fails here with a
      // ClassCastException, not the missing-view error.
      RelativeLayout cameraUiContainer = (RelativeLayout) rootView;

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

      id = R.id.light_switch_button;
      ImageView lightSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (lightSwitchButton == null) {
        break missingId;
      }

      id = R.id.view_finder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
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

      return new CameraUiContainerBinding((RelativeLayout) rootView, cameraCaptureButton,
          cameraSwitchButton, cameraUiContainer, controls, controlsMain, gesturesLongPress,
          lightSwitchButton, viewFinder, zoomInButton, zoomOutButton, zoomSlider, zoomSliderGroup);
    }
    // Reached only through a break; getResourceName turns the failed id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
