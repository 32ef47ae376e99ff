/*
 * Binds the views of the photo_blur_camera_ui_container layout to typed fields, so callers reach
 * the capture, camera-switch, light-switch and zoom controls, the GL surface and the gesture view
 * without repeated lookups. Either inflate overload builds the view tree and hands its root to
 * bind, or a caller passes an existing root straight to bind. bind resolves each child id in turn,
 * stops at the first one it cannot find and throws a NullPointerException naming it. Only when
 * every lookup succeeds does it call the private constructor, and each field is then final and set
 * once.
 */
package com.prinenor.indeemo.databinding;

import android.opengl.GLSurfaceView;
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.videorecording.CameraZoomSliderView;
import com.prinenor.indeemo.videorecording.GesturesControlView;

/**
 * Instances can be created only through inflate or bind, because the constructor is private, and
 * every field points into the single view tree held by rootView.
 */
public final class PhotoBlurCameraUiContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton cameraCaptureButton;

  @NonNull
  public final ImageView cameraSwitchButton;

  /**
   * Holds the same RelativeLayout object as rootView, because bind assigns the root itself here
   * instead of looking up a child.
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
  public final GLSurfaceView glSurface;

  @NonNull
  public final ImageView lightSwitchButton;

  @NonNull
  public final Button zoomInButton;

  @NonNull
  public final Button zoomOutButton;

  @NonNull
  public final CameraZoomSliderView zoomSlider;

  @NonNull
  public final RelativeLayout zoomSliderGroup;

  /**
   * Stores the views that bind has already resolved and does no null checks of its own, so the
   * non-null contract depends on bind.
   */
  private PhotoBlurCameraUiContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton cameraCaptureButton, @NonNull ImageView cameraSwitchButton,
      @NonNull RelativeLayout cameraUiContainer, @NonNull RelativeLayout controls,
      @NonNull LinearLayout controlsMain, @NonNull GesturesControlView gesturesLongPress,
      @NonNull GLSurfaceView glSurface, @NonNull ImageView lightSwitchButton,
      @NonNull Button zoomInButton, @NonNull Button zoomOutButton,
      @NonNull CameraZoomSliderView zoomSlider, @NonNull RelativeLayout zoomSliderGroup) {
    this.rootView = rootView;
    this.cameraCaptureButton = cameraCaptureButton;
    this.cameraSwitchButton = cameraSwitchButton;
    this.cameraUiContainer = cameraUiContainer;
    this.controls = controls;
    this.controlsMain = controlsMain;
    this.gesturesLongPress = gesturesLongPress;
    this.glSurface = glSurface;
    this.lightSwitchButton = lightSwitchButton;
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
  public static PhotoBlurCameraUiContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so layout
    // attributes on the root are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoBlurCameraUiContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view separately below, so bind receives the
    // inflated root rather than the parent; passing parent still lets the inflater build matching
    // layout params.
    View root = inflater.inflate(R.layout.photo_blur_camera_ui_container, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView is called on null and
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoBlurCameraUiContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // Any break leaves this block with id still holding the view that was not found, skipping the
    // constructor and falling through to the error path below.
    missingId: {
      // Lookups run in a fixed order, so if several views are missing, only the first one checked
      // is reported; for example, a missing camera_capture_button hides any later gaps.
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

      // No lookup here: the container is the root itself, so a root that is not a RelativeLayout
      // fails with ClassCastException instead of the missing-view error.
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

      id = R.id.gl_surface;
      GLSurfaceView glSurface = ViewBindings.findChildViewById(rootView, id);
      if (glSurface == null) {
        break missingId;
      }

      id = R.id.light_switch_button;
      ImageView lightSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (lightSwitchButton == null) {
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

      // Reached only after all eleven child lookups succeeded; the root is cast again for the
      // private rootView field.
      return new PhotoBlurCameraUiContainerBinding((RelativeLayout) rootView, cameraCaptureButton,
          cameraSwitchButton, cameraUiContainer, controls, controlsMain, gesturesLongPress,
          glSurface, lightSwitchButton, zoomInButton, zoomOutButton, zoomSlider, zoomSliderGroup);
    }
    // getResourceName turns the numeric id back into its full resource name, so a missing
    // zoom_slider is reported with a name ending in id/zoom_slider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
