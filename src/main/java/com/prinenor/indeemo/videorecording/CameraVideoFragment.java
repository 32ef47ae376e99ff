/*
 * Runs a camera2 video capture screen. Once permissions allow it, a camera is opened through
 * CameraInteractor, a preview is streamed into an AutoFitTextureView, and on the record button the
 * capture session is rebuilt so frames feed both the preview and the MediaRecorder surface. The
 * lifecycle sets the order of calls: onResume starts a background HandlerThread and opens the
 * camera either at once or from the surface-texture callback, and onPause stops a recording or
 * closes the camera before that thread is joined. Pinch gestures and the plus and minus counter
 * change zoom on the interactor, then updateCameraState copies zoom and flash into the current
 * request and updatePreview resubmits it. An inner OrientationEventListener rotates controls,
 * picks which chronometer and task-list button show, and stores the Surface rotation later handed
 * to the recorder.
 */
package com.prinenor.indeemo.videorecording;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.interfaces.DismissibleContent;
import com.prinenor.indeemo.screenrecording.codecmananager.VideoConfigRepository;
import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration;
import com.prinenor.indeemo.screenrecording.presentationlayer.ViewExtentionsKt;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListPopupFragment;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.MaterialDialogHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import kotlin.Unit;

/**
 * The zoom buttons are also registered with this click listener, but onClick has no case for their
 * ids, so their effect reaches the camera only through onIncrement and onDecrement from
 * CounterHandler. DismissibleContent is satisfied by popBack at the end of the class.
 */
public class CameraVideoFragment extends Fragment
        implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, CounterHandler.CounterListener, DismissibleContent {
    /**
     * Both constants are compared with interactor.getCameraTypeId(); in this class only
     * CAMERA_FRONT is read, in updateFlashUI, to hide the flash toggle.
     */
    public static final int CAMERA_RARE = 0;
    public static final int CAMERA_FRONT = 1;
    /**
     * Recorder rotation index, set by OrientationListener: 0 portrait top, 1 landscape right, 2
     * portrait down, 3 landscape left. It is passed to setUpMediaRecorder when recording starts and
     * stays fixed for that recording, because the listener is disabled while recording.
     */
    int rotation = Surface.ROTATION_0;
    /**
     * Filled lazily from CameraHelper.getVideoFilePath on the first recording start, when it is
     * null or empty, and kept afterwards; stopRecordingVideo hands this same path to the main
     * activity.
     */
    private String mNextVideoAbsolutePath;
    /**
     * Picked in openCamera from the sizes the stream map offers for MediaRecorder, or taken from
     * the video configuration when that lookup throws; it is passed to setUpMediaRecorder.
     */
    private Size mVideoSize;
    /**
     * Picked in openCamera to suit the texture size and the video size; startPreview and
     * startRecordingVideo both return early while it is still null.
     */
    private Size mPreviewSize;
    /**
     * Created in onResume and joined in onPause; its Handler is given to the interactor and both
     * capture sessions report their callbacks on it.
     */
    private HandlerThread mBackgroundThread;
    private VideoConfigRepository videoConfigRepository;
    private OrientationListener orientationListener;
    private RelativeLayout zoomSliderGroup;
    private CameraZoomSliderView zoomSliderView;
    /**
     * Only one countdown exists at a time: scheduleZoomHideTimer cancels the previous one before
     * starting a new five-second timer that fades the zoom slider.
     */
    private CountDownTimer zoomHideTimer;
   /**
    * Built at the end of view setup, after the pinch handler that calls it is registered; this
    * works because no gesture can arrive before onViewCreated returns.
    */
   private  CounterHandler counterHandler;
    private ImageView mButtonVideo;
    private Chronometer mCameraChronometer;
    // Additional chronometers for landscape screen
    private Chronometer mCameraHorizontalLeftChronometer;
    private Chronometer mCameraHorizontalRightChronometer;
    /**
     * Set true only on the main thread after the recording session is configured, and false again
     * in stopRecordingVideo; onClick and onPause use it to choose between stopping a recording and
     * starting one or closing the camera.
     */
    private boolean mIsRecordingVideo;
    /**
     * Re-read from the repository on every openCamera call, so a changed configuration takes
     * effect the next time the camera opens; startRecordingVideo passes it to the recorder setup.
     */
    private VideoConfiguration mVideoConfig;
    private ImageView mToggleCameraType;
    private ImageView mToggleFlash;
    private AppCompatButton mViewtaskList;
    // Additional view task list buttons for landscape screen
    private AppCompatButton mViewtaskListHorizontalLeft;
    private AppCompatButton mViewtaskListHorizontalRight;
    private AutoFitTextureView mTextureView;
    private RelativeLayout mTaskListFragmentContainer;
    /**
     * Child fragment created in onViewCreated; its close callback hides the task-list container
     * and lays the controls out again.
     */
    private NativeTaskListPopupFragment mTaskListViewFragment;
    /**
     * Matched in onRequestPermissionsResult; any other request code is handed to the superclass.
     */
    private static final int REQUEST_VIDEO_PERMISSIONS = 1;
    private static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Set only on the direct request path of requestVideoPermissions. Once it is true, openCamera
     * stops insisting on the microphone and needs only the camera permission to go on.
     */
    private Boolean requestAudioWasPerformed = false;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as the camera result and
     * grantResults[1] as the microphone result.
     */
    private static final String[] VIDEO_PERMISSIONS =
            {
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
            };
    /**
     * Used both as the minimum set openCamera requires once audio has been asked for, and as the
     * set whose rationale decides whether ConfirmationDialog is shown.
     */
    private static final String[] MIN_VIDEO_PERMISSIONS =
            {
                    Manifest.permission.CAMERA,
            };
            /**
             * Created in onViewCreated and shared by every path here; it holds the camera device,
             * the preview session, the current request builder, the media recorder, zoom and flash
             * state, and the background handler.
             */
            private CameraInteractor interactor = null;
    /**
     * Registered only when the texture was not yet available, in onResume or after a camera error,
     * so openCamera runs as soon as the surface exists with its real size.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            // The preview matrix depends on the view size, so it is rebuilt with the same helper
            // used in openCamera and onOpened whenever that size changes.
            mTextureView.setTransform(CameraHelper.Companion
                    .configuredTransform(getActivity(), width, height, mPreviewSize));
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true tells the TextureView it may release the SurfaceTexture itself;
            // nothing here keeps using the texture after this point.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
    /**
     * Single permit shared with CameraInteractor through its constructor; onOpened gives it back
     * only after the preview has been started.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * Passed to interactor.openCamera; its callbacks are how an open, disconnect or error on the
     * device reaches this fragment.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // The device must be stored first, because startPreview returns early while
            // interactor.getCameraDevice() is null.
            interactor.setCameraDevice(cameraDevice);
            startPreview();
            mCameraOpenCloseLock.release();
            if (null != mTextureView) {

                // The transform is applied again here since by now the texture has a measured
                // width and height, which may differ from the values openCamera used.
                mTextureView.setTransform(CameraHelper.Companion
                        .configuredTransform(getActivity(), mTextureView.getWidth(), mTextureView.getHeight(), mPreviewSize));
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            interactor.cameraClose();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            // After closing, the camera is reopened right away if the surface exists; otherwise
            // the texture listener reopens it once the surface becomes available.
            interactor.cameraClose();
            if (mTextureView.isAvailable()) {
                openCamera(mTextureView.getWidth(), mTextureView.getHeight());
            }else{
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            }
        }

    };


    /**
     * No arguments are set, so every instance starts with the same state.
     */
    public static CameraVideoFragment newInstance() {
        return new CameraVideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the activity, so the repository and the orientation listener are built here rather
        // than at field initialisation.
        videoConfigRepository = new VideoConfigRepository(SharedPreferencesManager.instance(), requireActivity());
        orientationListener = new OrientationListener(requireActivity());
        // Keeps the display awake while this fragment's activity window is in front, so long
        // recordings are not cut by the screen timeout.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_camera_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The interactor is created before any view setup that reads its MAX_ZOOM or registers
        // handlers calling it, and before onResume first uses it.
        interactor = new CameraInteractor(requireActivity(), mCameraOpenCloseLock);
        zoomSliderView = view.findViewById(R.id.zoom_slider);
        zoomSliderView.setMaxZoomValue(interactor.getMAX_ZOOM());
        zoomSliderGroup = view.findViewById(R.id.zoom_slider_group);
        zoomSliderGroup.setAlpha(0f);
        GesturesControlView gestureView = view.findViewById(R.id.gestures_long_press);
        // The tap point is passed with the current view size so the interactor can map it into a
        // focus area; the preview is then resubmitted with the new focus request.
        gestureView.setGesturesTapHandler(point -> {
            interactor.lockAndFocus(point, new Size(view.getWidth(), view.getHeight()));
            interactor.updatePreview(false);
            return null;
        });
        // Long press hands focus back to automatic mode, rewrites zoom and flash into the request,
        // and resubmits it.
        gestureView.setGesturesLongPressHandler(point -> {
            interactor.setupAutoFocus();
            updateCameraState();
            interactor.updatePreview(true);
            return null;
        });
        mTextureView = view.findViewById(R.id.texture);
        // A scale above 1 zooms in and any other value zooms out. Only when changeZoom reports a
        // change are the counter, the slider and the hide timer updated; for example, a pinch at
        // the maximum level leaves them untouched.
        gestureView.setGesturesScaleHandler(scale -> {
            if (interactor.changeZoom(scale > 1)) {
                counterHandler.setupNumber((long) interactor.getZoomLevel());
                zoomSliderGroup.setAlpha(1f);
                updateCameraState();
                scheduleZoomHideTimer();
                interactor.updatePreview(true);
            }
            return null;
        });
                mButtonVideo = view.findViewById(R.id.video);
        mButtonVideo.setOnClickListener(this);
                mCameraChronometer = view.findViewById(R.id.camera_timer);
        mCameraHorizontalLeftChronometer = view.findViewById(R.id.horizontal_left_camera_timer);
        mCameraHorizontalRightChronometer = view.findViewById(R.id.horizontal_right_camera_timer);
        // The preference holds seconds; multiplying by 1000 gives milliseconds to compare against
        // the chronometer's elapsed time.
        var maxMillis = SharedPreferencesManager.instance()
                .getVideoMaxLength(TweekabooApp.getContext()) * 1000;
        // The same listener is shared by all three chronometers. It turns the text red once
        // elapsed time passes the limit; with a 90-second limit the text turns red on the first
        // tick after 90000 ms. stopRecordingVideo sets the main chronometer back to white.
        Chronometer.OnChronometerTickListener colorChangerListener = chronometer -> {
            if (SystemClock.elapsedRealtime() - chronometer.getBase() > maxMillis) {
                chronometer.setTextColor(requireContext().getColor(R.color.error_red));
            }
        };

        mCameraChronometer.setOnChronometerTickListener(colorChangerListener);
        mCameraHorizontalLeftChronometer.setOnChronometerTickListener(colorChangerListener);
        mCameraHorizontalRightChronometer.setOnChronometerTickListener(colorChangerListener);

        // The limit is formatted as minutes and seconds. For example, 90 gives 90000 ms, shown as
        // "01:30", so the timer reads "00:12 / 01:30".
        String target = String.format(Locale.US, "%02d:%02d", maxMillis / 60000, (maxMillis / 1000) % 60);
        mCameraChronometer.setFormat("%s / " + target);
        mCameraHorizontalLeftChronometer.setFormat("%s / " + target);
        mCameraHorizontalRightChronometer.setFormat("%s / " + target);
                mToggleCameraType = view.findViewById(R.id.toggle_front_rare);
        mToggleCameraType.setOnClickListener(this);
                mToggleFlash = view.findViewById(R.id.toggle_flash);
        mToggleFlash.setOnClickListener(this);
                mViewtaskList = view.findViewById(R.id.view_taskList);
        mViewtaskListHorizontalLeft = view.findViewById(R.id.view_taskList_horizontal_left);
        mViewtaskListHorizontalRight = view.findViewById(R.id.view_taskList_horizontal_right);
        // The popup fragment is given the stored website URL and a flag asking it to hide its web
        // view.
        SharedPreferencesManager spm = TweekabooApp.getInstance().getSharedPreferencesManager();
        Bundle bundle = new Bundle();
        bundle.putString("url", spm.getOpcoWebsiteUrl(getActivity()));
        bundle.putBoolean("shouldHideWebView", true);
        // View task list fragment
        mTaskListFragmentContainer = view.findViewById(R.id.task_list_fragment_container);
        mTaskListFragmentContainer.setContentDescription("Indeemo. Task List web view.");

        var fragment = new NativeTaskListPopupFragment();
        fragment.setArguments(bundle);
        var fragmentManager = getChildFragmentManager();
        // executePendingTransactions runs the replace at once, so the popup fragment is attached
        // before the rest of this method and the layout code work with it.
        fragmentManager.beginTransaction().replace(R.id.task_list_fragment, fragment).commit();
        fragmentManager.executePendingTransactions();
        mTaskListViewFragment = fragment;
        Button buttonPlus = view.findViewById(R.id.zoom_in_button);
        Button buttonMinus = view.findViewById(R.id.zoom_out_button);
        buttonMinus.setOnClickListener(this);
        buttonPlus.setOnClickListener(this);
        // Limits the counter to whole steps of 1 from 0 up to MAX_ZOOM cast to int; each change
        // comes back through onIncrement or onDecrement and is written to the interactor as the
        // new zoom level.
        counterHandler = new CounterHandler.Builder()
                .incrementalView(buttonPlus).decrementalView(buttonMinus).minRange(0L).maxRange((int) interactor.getMAX_ZOOM())
                .counterDelay(50).counterStep(1L).listener(this).build();
        // The title is cleared here; onResume later hides the action bar entirely.
        var activity = TweekabooApp.getInstance().getMainActivity();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle("");
        }

        // After the popup closes, the layout pass runs again so the task-list button that fits the
        // current orientation reappears.
        mTaskListViewFragment.setCallBackHandler(() -> {
            mTaskListFragmentContainer.setVisibility(View.GONE);
            orientationListener.updateUILayoutToOrientation();
        });
        // Each of the three task-list buttons shows the container, and the following layout pass
        // hides all three buttons while the container is visible.
        mViewtaskList.setOnClickListener(v -> {
            mTaskListFragmentContainer.setVisibility(View.VISIBLE);
            orientationListener.updateUILayoutToOrientation();
        });
        mViewtaskListHorizontalLeft.setOnClickListener(v -> {
            mTaskListFragmentContainer.setVisibility(View.VISIBLE);
            orientationListener.updateUILayoutToOrientation();
        });
        mViewtaskListHorizontalRight.setOnClickListener(v -> {
            mTaskListFragmentContainer.setVisibility(View.VISIBLE);
            orientationListener.updateUILayoutToOrientation();
        });
                // The callback is wrapped in runOnUiThread so the toast is shown on the main
                // thread, whichever thread reports the error.
                interactor.setSignificantErrorCallback(message -> requireActivity().runOnUiThread(() ->
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()));
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Copies the interactor's zoom level to the slider and asks it to recompute zoom and flash,
     * then writes the zoom crop region into the current request builder. Nothing is submitted
     * here; callers follow with updatePreview when a session exists. startPreview calls it before
     * its session is created.
     */
    private void updateCameraState() {
        zoomSliderView.setScaleValue(interactor.getZoomLevel());
        interactor.updateZoomState();
        interactor.updateFlashState();
        var previewBuilder = interactor.getPreviewBuilder();
        if (previewBuilder != null) {
            previewBuilder.set(CaptureRequest.SCALER_CROP_REGION, interactor.getZoomRegion());
        }
    }

    /**
     * Each zoom change restarts the five-second countdown, so the slider fades five seconds after
     * the last change; onTick does nothing.
     */
    private void scheduleZoomHideTimer() {
        if (zoomHideTimer != null) {
            zoomHideTimer.cancel();
        }
        zoomHideTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                zoomSliderGroup.setAlpha(0f);
            }
        };
        zoomHideTimer.start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slider starts hidden and appears only when zoom changes.
        zoomSliderGroup.setAlpha(0f);
        // The thread must run before openCamera so the interactor has a handler for the device and
        // session callbacks.
        startBackgroundThread();
                // If the surface already exists, as when resuming with the view kept, the camera
                // opens now; otherwise the texture listener opens it later.
                if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        }else{
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
        TweekabooApp.getInstance().getMainActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        Objects.requireNonNull(TweekabooApp.getInstance().getMainActivity()
                .getSupportActionBar()).hide();
        // Starting and then stopping the landscape chronometers resets their shown time to zero
        // before any recording.
        ViewExtentionsKt.startFromZero(mCameraHorizontalLeftChronometer);
        ViewExtentionsKt.startFromZero(mCameraHorizontalRightChronometer);
        ViewExtentionsKt.stopReset(mCameraHorizontalLeftChronometer);
        ViewExtentionsKt.stopReset(mCameraHorizontalRightChronometer);
        // The accessibility focus moves are posted to run after the current main-thread work, so
        // the record button receives focus once the resumed view is in place.
        new Handler().post(() -> {
            mButtonVideo.setFocusable(true);
            mButtonVideo.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            mButtonVideo.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            mButtonVideo.requestFocus();
        });
    }

    @Override
    public void onPause() {
        zoomSliderGroup.setAlpha(0f);
        // A running recording is ended through stopRecordingVideo, which calls
        // interactor.terminateRecording; otherwise the camera is closed directly.
        if (mIsRecordingVideo) {
            zoomSliderGroup.setAlpha(1f);
            updateFlashUI();
            stopRecordingVideo();
        } else {
            interactor.closeCamera();
        }
        // The background thread is joined only after the camera or recording has been shut down,
        // so their callbacks still have a live handler.
        stopBackgroundThread();
        super.onPause();
        // Undoes the fullscreen flag set in onResume.
        TweekabooApp.getInstance().getMainActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video: {
                // The camera switch is hidden and disabled while recording so the device cannot
                // change under an active recorder, and shown again on stop.
                if (mIsRecordingVideo) {
                    mToggleCameraType.setEnabled(true);
                    mToggleCameraType.setAlpha(1.0f);
                    stopRecordingVideo();
                } else {
                    mToggleCameraType.setEnabled(false);
                    mToggleCameraType.setAlpha(0.0f);
                    try {
                        startRecordingVideo();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        mToggleCameraType.setEnabled(true);
                        mToggleCameraType.setAlpha(1.0f);
                        startPreview();
                        Toast.makeText(requireActivity(), e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                updateFlashUI();
                break;
            }
            // Switching is ignored during a recording. Otherwise the current device is closed, the
            // interactor switches camera id, and openCamera recomputes sizes and opens the new
            // device at the current texture size.
            case R.id.toggle_front_rare: {
                if (mIsRecordingVideo) {
                    return;
                }
                mToggleCameraType.setEnabled(false);
                interactor.closeCamera();
                interactor.changeCamera();
                openCamera(mTextureView.getWidth(), mTextureView.getHeight());
                updateFlashUI();
                // onClick already runs on the main thread, so runOnUiThread runs this re-enable at
                // once.
                requireActivity().runOnUiThread(() -> mToggleCameraType.setEnabled(true));
                break;
            }
            case R.id.toggle_flash: {
                Activity activity = getActivity();
                // Ignores the tap when the fragment has no activity or the activity is finishing.
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                interactor.changeFlashState();
                updateFlashUI();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Derives the flash icon from the FLASH_MODE stored in the current request builder and does
     * nothing while there is no builder. Any mode other than FLASH_MODE_OFF, such as torch, shows
     * the on icon; a missing value shows the off icon. The front camera always hides and disables
     * the toggle.
     */
    private void updateFlashUI() {
        var previewBuilder = interactor.getPreviewBuilder();
        if (previewBuilder != null) {
           try {
               // get returns null when the key was never set on this builder, which is handled as
               // flash off.
               Integer flashMode = previewBuilder.get(CaptureRequest.FLASH_MODE);
               if (flashMode != null && flashMode != CaptureRequest.FLASH_MODE_OFF) {
                   mToggleFlash.setImageResource(R.drawable.ic_flash_on_icon_24dp);
               } else {
                   mToggleFlash.setImageResource(R.drawable.ic_flash_off_icon_24dp);
               }
               // Disables front camera flash
               if (interactor.getCameraTypeId() == CAMERA_FRONT) {
                   mToggleFlash.setAlpha(0.0f);
                   mToggleFlash.setEnabled(false);
               } else {
                   mToggleFlash.setAlpha(1.0f);
                   mToggleFlash.setEnabled(true);
               }
           }
           catch (NullPointerException e)
           {
               // Failures are reported to Crashlytics and shown in a toast rather than thrown back
               // to the click handler.
               FirebaseCrashlytics.getInstance().recordException(e);
               Log.d("", e.toString());
               Toast.makeText(requireActivity(),  e.toString(),  Toast.LENGTH_LONG).show();

           }
          catch (Exception e) {
               FirebaseCrashlytics.getInstance().recordException(e);
               Toast.makeText(requireActivity(), 
                       "Interrupted while trying to lock camera opening." + e.toString(), 
                       Toast.LENGTH_LONG).show();
               Log.d("", e.toString());
           }
        }
    }

    private void startBackgroundThread() {
        // The thread is named so it can be told apart from other threads; its looper backs the
        // Handler given to the interactor.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        interactor.setBackgroundHandler( new Handler(mBackgroundThread.getLooper()));
    }

    private void stopBackgroundThread() {
        // quitSafely lets already-due messages finish before the looper stops, and join blocks
        // until the thread has ended; the handler is cleared only after a successful join.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            interactor.setBackgroundHandler(null);
        } catch (InterruptedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(),
                    e.toString(), Toast.LENGTH_LONG).show());

            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any of the given permissions needs a rationale; an empty array gives
     * false.
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests permissions necessary for recording audio and video.
     */
    private void requestVideoPermissions() {
        // Only the camera permission decides whether the rationale dialog appears; its OK button
        // then requests the full camera and microphone set.
        if (shouldShowRequestPermissionRationale(MIN_VIDEO_PERMISSIONS)) {
            new ConfirmationDialog().show(getChildFragmentManager(), FRAGMENT_DIALOG);
        } else {
            requestAudioWasPerformed = true;
            ActivityCompat.requestPermissions(requireActivity(), VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS);
        }
    }

    /**
     * This method records the microphone grant and shows an error on denial, but does not open the
     * camera itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("", "onRequestPermissionsResult");
        if (requestCode == REQUEST_VIDEO_PERMISSIONS) {
            // An empty results array, as when a request is cancelled, is treated like a camera
            // denial and shows the error dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                interactor.setMicrophoneAllowed(grantResults[1] == PackageManager.PERMISSION_GRANTED);
            } else {
                ErrorDialog.newInstance(getString(R.string.permission_request))
                        .show(getChildFragmentManager(), FRAGMENT_DIALOG);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * All-or-nothing: one missing grant gives false, and an empty array gives true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gates on permissions, chooses video and preview sizes, sizes and transforms the texture,
     * then asks the interactor to open the device; the outcome arrives in mStateCallback. It
     * returns early with no camera opened when permissions are missing or the activity is gone.
     */
    @SuppressWarnings("MissingPermission")
    private void openCamera(int width, int height) {
        // Ask for camera and microphone once; afterwards only the camera is required
        if (!hasPermissionsGranted(VIDEO_PERMISSIONS) && !requestAudioWasPerformed) {
            requestVideoPermissions();
            return;
        }
        // Example: camera granted, microphone denied and audio already asked once, so this check
        // passes, the microphone flag is left as the earlier result set it, and the camera opens
        // without audio.
        if (!hasPermissionsGranted(MIN_VIDEO_PERMISSIONS)) {
            requestVideoPermissions();
            return;
        } else if (hasPermissionsGranted(VIDEO_PERMISSIONS)) {
            interactor.setMicrophoneAllowed(true);
        }
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // The configuration is read before the size choice because both chooseVideoSize and the
        // fallback depend on it.
        mVideoConfig = videoConfigRepository.get();
        try {

            StreamConfigurationMap map = interactor.getStreamConfigurationMap();
            if (null != map) {
                mVideoSize = CameraHelper.Companion
                        .chooseVideoSize(map.getOutputSizes(MediaRecorder.class), mVideoConfig);
                mPreviewSize = CameraHelper.Companion
                        .chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, mVideoSize);
            }
          }catch (Exception e)
        {
            // If the map lookup throws, sizes come straight from the configuration: 1920 by 1080
            // gives a 1920 by 1080 video and a 1080 by 1920 preview.
            mVideoSize = new Size(mVideoConfig.getWidth(), mVideoConfig.getHeight());
            mPreviewSize = new Size(mVideoConfig.getHeight(), mVideoConfig.getWidth());
        }

        int orientation = getResources().getConfiguration().orientation;
        // In portrait the preview dimensions are passed swapped, so a 1920 by 1080 preview gives
        // the view a 1080:1920 ratio.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        } else {
            mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
        }
        mTextureView.setTransform(CameraHelper.Companion.configuredTransform(getActivity(), width, height, mPreviewSize));

        try {
            // Errors thrown while opening are shown in a modal with the message and stack trace;
            // the OK action does nothing.
            interactor.openCamera(mStateCallback);
        } catch ( Exception  e)
        {
            MaterialDialogHelper.Companion.getInstance().showErrorModalDialog(getActivity(),  e.getLocalizedMessage()+"\n"+ Log.getStackTraceString(e),
                    getString(R.string.button_ok), ()->  {
                            }
            );

        }
    }

    /**
     * Rebuilds a preview-only session. It needs the device, an available texture and a chosen
     * preview size, replaces any earlier session, and creates a TEMPLATE_PREVIEW builder that
     * updateCameraState fills with zoom and flash before the single texture surface is targeted.
     */
    private void startPreview() {
        if (null == interactor.getCameraDevice() || !mTextureView.isAvailable() || null == mPreviewSize) {
            return;
        }
        try {
            interactor.closePreviewSession();
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            if (texture == null) {
                return;
            }
            // The texture buffer is set to the chosen preview size so the camera output matches
            // what the transform was computed for.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            interactor.setPreviewBuilder( interactor.getCameraDevice().createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
            updateCameraState();
            Surface previewSurface = new Surface(texture);
            if(interactor.getPreviewBuilder() != null) {
                interactor.getPreviewBuilder().addTarget(previewSurface);
            }
            interactor.getCameraDevice().createCaptureSession(Collections.singletonList(previewSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured( @NonNull CameraCaptureSession cameraCaptureSession) {
                            // Session callbacks run on the background handler; the session is
                            // stored before updatePreview, which submits the repeating request on
                            // it.
                            interactor.setPreviewSession(cameraCaptureSession);
                            interactor.updatePreview(true);
                        }
                        @Override
                        public void onConfigureFailed( @NonNull CameraCaptureSession cameraCaptureSession) {
                            Activity activity = getActivity();
                            if (null != activity) {
                                Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, interactor.getBackgroundHandler());
        } catch (CameraAccessException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(requireActivity(), e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Replaces the preview session with one that feeds both the texture and the recorder. The
     * order is close the old session, prepare the recorder with the path, size, configuration and
     * current rotation, build a TEMPLATE_RECORD request, target both surfaces, and create the
     * session. CameraAccessException is turned into a RuntimeException so onClick can restore the
     * preview.
     */
    private void startRecordingVideo()  throws Exception{
        if (null == interactor.getCameraDevice() || !mTextureView.isAvailable() || null == mPreviewSize) {
            return;
        }
        interactor.closePreviewSession();
        // The path is created only the first time; later recordings reuse it.
        if (null == mNextVideoAbsolutePath || mNextVideoAbsolutePath.isEmpty()) {
            mNextVideoAbsolutePath = CameraHelper.Companion.getVideoFilePath();
        }
        // rotation is the value last written by OrientationListener; it stays fixed while
        // recording because onConfigured disables the listener.
        interactor.setUpMediaRecorder(mNextVideoAbsolutePath, mVideoSize, mVideoConfig, rotation);
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        try {
            interactor.setPreviewBuilder( interactor.getCameraDevice().createCaptureRequest(CameraDevice.TEMPLATE_RECORD));
        } catch (CameraAccessException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText( requireActivity(),
                    "Interrupted while trying to lock camera opening." + e.toString(),
                    Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new RuntimeException("Interrupted while trying to lock camera opening." + e.toString());
        }

        List<Surface> surfaces = new ArrayList<>();
        Surface previewSurface = new Surface(texture);
        surfaces.add(previewSurface);
        // Both surfaces are added only when the builder and the recorder exist; otherwise the
        // method returns without creating a session.
        if(interactor.getPreviewBuilder() != null && interactor.getMediaRecorder()!=null) {
            interactor.getPreviewBuilder().addTarget(previewSurface);
            Surface recorderSurface = interactor.getMediaRecorder().getSurface();
            surfaces.add(recorderSurface);
            interactor.getPreviewBuilder().addTarget(recorderSurface);
        }else{
            return;
        }

        try {
            interactor.getCameraDevice().createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {

                    interactor.setPreviewSession(cameraCaptureSession);
                    interactor.updatePreview(true);
                    // Session callbacks arrive on the background thread, so the view changes, the
                    // flag and the recorder start are posted to the main thread.
                    requireActivity().runOnUiThread(() -> {
                        orientationListener.disable();
                        mButtonVideo.setActivated(true);

                        mButtonVideo.setContentDescription("Stop video recording");

                        mIsRecordingVideo = true;
                        // Start recording
                        ViewExtentionsKt.startFromZero(mCameraChronometer);
                        ViewExtentionsKt.startFromZero(mCameraHorizontalLeftChronometer);
                        ViewExtentionsKt.startFromZero(mCameraHorizontalRightChronometer);
                        updateCameraState();
                        updateFlashUI();

                        // The recorder starts last, after the session is streaming and the
                        // chronometers have been reset to zero.
                        interactor.getMediaRecorder().start();
                    });
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Activity activity = getActivity();
                    if (null != activity) {
                        Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }, interactor.getBackgroundHandler());
        } catch (CameraAccessException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(requireActivity(),
                    "Interrupted while trying to lock camera opening." + e.toString(),
                    Toast.LENGTH_LONG).show();
            throw new RuntimeException("Interrupted while trying to lock camera opening." + e.toString());
        }
    }

    /**
     * Ends the recording and then leaves the screen: the interactor terminates recording,
     * orientation tracking resumes, the button and chronometers reset, and the view is hidden from
     * accessibility. Back-stack entries named addEntry are popped, this fragment is removed from
     * the top container, and the file path goes to the main activity with two true flags.
     */
    private void stopRecordingVideo() {
        interactor.terminateRecording();
        orientationListener.enable();
        mIsRecordingVideo = false;

        // UI
        mButtonVideo.setActivated(false);
        mButtonVideo.setContentDescription("Start video recording");

        ViewExtentionsKt.stopReset(mCameraChronometer);
        ViewExtentionsKt.stopReset(mCameraHorizontalLeftChronometer);
        ViewExtentionsKt.stopReset(mCameraHorizontalRightChronometer);
        mCameraChronometer.setTextColor(requireContext().getColor(R.color.white));

        requireView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        FragmentManager fm = requireActivity().getSupportFragmentManager();
        // popBackStack is queued rather than run at once, so the count read each pass stays the
        // same and the same named pop is queued once per entry present when the loop begins.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack("addEntry", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment fragment =requireActivity().getSupportFragmentManager().findFragmentById(R.id.top_container);
        // The removal only happens when the fragment in the top container is a
        // CameraVideoFragment.
        if (fragment instanceof CameraVideoFragment) {
            requireActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        TweekabooApp.getInstance().getMainActivity().handleCameraVideo(mNextVideoAbsolutePath, true,true);
    }

    /**
     * The counter value is used directly as the zoom level, then written into the request, the
     * slider timer restarts, and the preview is resubmitted.
     */
    @Override
    public void onIncrement(@NonNull View view, long newValue) {
        interactor.setZoomLevel(newValue);

        updateCameraState();
        scheduleZoomHideTimer();
        interactor.updatePreview(true);
    }

    @Override
    public void onDecrement(@NonNull View view, long newValue) {
        interactor.setZoomLevel(newValue);
        updateCameraState();
        scheduleZoomHideTimer();
        interactor.updatePreview(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 13 leaves the screen; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 13) {
            popBack();
        }
    }

    /**
     * Shown as a child of this fragment, so getParentFragment returns it. OK requests the full
     * camera and microphone set through the parent's activity; Cancel does nothing.
     */
    public static class ConfirmationDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Fragment parent = getParentFragment();
            return new AlertDialog.Builder(requireActivity()).setMessage(R.string.permission_request).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    if (parent != null) {
                        ActivityCompat.requestPermissions(parent.requireActivity(),
                                VIDEO_PERMISSIONS,
                                REQUEST_VIDEO_PERMISSIONS);
                    }
                }
            }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            }).create();
        }
    }

    /**
     * The message travels in the arguments bundle so the dialog can rebuild its text if it is
     * recreated.
     */
    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(@NonNull String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = requireActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(requireArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    })
                    .create();
        }

    }

    /**
     * Inner class so it can reach the fragment's views and write its rotation field; it is enabled
     * in onStart and after a recording, and disabled in onStop and while recording.
     */
    public class OrientationListener extends OrientationEventListener {
        private Context context;

        /**
         * Degrees from the last sensor callback, 0 before the first one. OrientationEventListener
         * reports -1 when the device lies flat, which falls into the portrait-top branch below.
         */
        private int currentOrientation = 0;

        public OrientationListener(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Chooses one of four layouts from the stored angle, adjusted for devices whose natural
         * orientation is landscape. It rotates the camera switch, zoom slider and task-list
         * container, shows the matching chronometer and task-list button, sets rotation for the
         * next recording, and finally applies the slider's top and bottom margins.
         */
        public void updateUILayoutToOrientation() {
            int rawOrientation = currentOrientation;
            if (CameraHelper.Companion.isDefaultLandscape(context)) {
                // On a device whose natural orientation is landscape, 270 is added modulo 360; for
                // example 100 becomes 10, which is laid out as portrait top.
                rawOrientation += 270;
                rawOrientation %= 360;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomSliderGroup.getLayoutParams();
            int bottomDps = 40;
            int topDps = 90;

            DisplayMetrics outMetrics = getResources().getDisplayMetrics();
            // The dp values are scaled by density before the cast. A density of 2.625 gives
            // 2.625 * 90 = 236 px.
            int topMarginPx = (int) (outMetrics.density * topDps);
            int bottomMarginPx = (int) (outMetrics.density * bottomDps);

            // real pixels of device
            var size = new Point();
            requireActivity().getWindowManager().getDefaultDisplay().getSize(size);

            // Measuring with UNSPECIFIED gives the container's natural height, which is compared
            // with 200 px below to decide on side margins.
            mTaskListFragmentContainer.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int taskListHeight = mTaskListFragmentContainer.getMeasuredHeight();

            //left button
            mViewtaskListHorizontalLeft.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int diffViewTaskListBtnWidth =  mViewtaskListHorizontalLeft.getMeasuredWidth();
            // Half the button's measured width minus 100 px; a 300 px wide button gives 50,
            // applied below as a negative margin of -50.
            int diffHorizontalButtonLeft = diffViewTaskListBtnWidth / 2 - 100;

            // Inside 75 to 305 the inner ranges are 146 to 204 for portrait down, 86 to 124 for
            // landscape left and 236 to 304 for landscape right. An angle such as 130 or exactly
            // 305 hits the final else, which only sets ROTATION_0 and leaves the views as the
            // previous pass left them.
            if (rawOrientation >= 75 && rawOrientation <= 305) {
                if (rawOrientation > 145 && rawOrientation < 205) { //for portrait down
                    mCameraHorizontalLeftChronometer.setVisibility(View.GONE);
                    mCameraHorizontalRightChronometer.setVisibility(View.GONE);
                    rotation = Surface.ROTATION_180;
                    mCameraChronometer.setVisibility(View.VISIBLE);
                    mToggleCameraType.setRotation(180);
                    zoomSliderGroup.setRotation(180);
                    mTaskListFragmentContainer.setRotation(180);
                    bottomMarginPx = (int) (outMetrics.density * bottomDps);
                    if(mTaskListFragmentContainer.getVisibility() == View.GONE) {
                        // set the default view to portrait, once the task list is closed
                        mViewtaskList.setVisibility(View.VISIBLE);
                        mViewtaskListHorizontalLeft.setVisibility(View.GONE);
                        mViewtaskListHorizontalRight.setVisibility(View.GONE);

                    }else {
                        mViewtaskList.setVisibility(View.GONE);
                        mViewtaskListHorizontalLeft.setVisibility(View.GONE);
                        mViewtaskListHorizontalRight.setVisibility(View.GONE);
                    }
                    // Margins are reset to zero first, so side margins left over from a landscape
                    // layout do not carry into portrait down.
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mTaskListFragmentContainer.getLayoutParams();
                    params2.setMargins(0, 0, 0, 0);

                    mTaskListFragmentContainer.setLayoutParams(params2);
                    mTaskListFragmentContainer.requestLayout();

                    if (taskListHeight > 200){
                        params2.setMarginStart(20);
                        params2.setMarginEnd(20);
                    }
                    mTaskListFragmentContainer.setLayoutParams(params2);
                    mTaskListFragmentContainer.requestLayout();

                } else if (rawOrientation > 85 && rawOrientation < 125) { // for landscape left
                    mCameraChronometer.setVisibility(View.INVISIBLE);
                    rotation = Surface.ROTATION_270;
                    mToggleCameraType.setRotation(270);
                    zoomSliderGroup.setRotation(270);
                    mTaskListFragmentContainer.setRotation(270);
                    // Show horizontal camera timer
                    mCameraHorizontalLeftChronometer.setVisibility(View.VISIBLE);
                    // Larger bottom margin for the slider in landscape: 70 dp in pixels.
                    bottomMarginPx = (int) (outMetrics.density * 70);
                    if(mTaskListFragmentContainer.getVisibility() == View.GONE) {
                        // With the container closed, the left button is collapsed to zero width
                        // and hidden, and the right button is shown at wrap-content width shifted
                        // by the negative end margin computed above.
                        var params1 = (RelativeLayout.LayoutParams) mViewtaskListHorizontalLeft.getLayoutParams();
                        params1.width = 0;
                        mViewtaskListHorizontalLeft.setLayoutParams(params1);
                        mViewtaskListHorizontalLeft.requestLayout();
                        mViewtaskListHorizontalLeft.setVisibility(View.GONE);

                        var params3 = (RelativeLayout.LayoutParams) mViewtaskListHorizontalRight.getLayoutParams();
                        params3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params3.setMarginEnd(- diffHorizontalButtonLeft);
                        mViewtaskListHorizontalRight.setLayoutParams(params3);
                        mViewtaskListHorizontalRight.requestLayout();
                        mViewtaskListHorizontalRight.setVisibility(View.VISIBLE);

                        mViewtaskList.setVisibility(View.GONE);
                    }else {
                        // Hiding the view-taskList when fragment container is visible
                        mViewtaskList.setVisibility(View.GONE);
                        mViewtaskListHorizontalLeft.setVisibility(View.GONE);
                        mViewtaskListHorizontalRight.setVisibility(View.GONE);

                    }
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mTaskListFragmentContainer.getLayoutParams();
                    // These margins are raw pixels, not dp: 150 px top and bottom and -50 px at
                    // both sides, applied only when the container is taller than 200 px.
                    if (taskListHeight > 200) {
                        params2.setMargins(0, 150, 0, 150);
                        params2.setMarginEnd(- 50);
                        params2.setMarginStart(- 50);
                        mTaskListFragmentContainer.setLayoutParams(params2);
                        mTaskListFragmentContainer.requestLayout();
                    }
                } else if (rawOrientation > 235 && rawOrientation < 305) { // for landscape right
                    mCameraChronometer.setVisibility(View.INVISIBLE);
                    rotation = Surface.ROTATION_90;
                    mToggleCameraType.setRotation(90);
                    zoomSliderGroup.setRotation(90);
                    mTaskListFragmentContainer.setRotation(90);
                    // Show horizontal camera timer
                    mCameraHorizontalRightChronometer.setVisibility(View.VISIBLE);
                    bottomMarginPx = (int) (outMetrics.density * 70);
                    if(mTaskListFragmentContainer.getVisibility() == View.GONE) {
                        // The mirror of landscape left: the left button is shown at wrap-content
                        // width with the negative start margin, and the right button is hidden.
                        var params3 = (RelativeLayout.LayoutParams) mViewtaskListHorizontalLeft.getLayoutParams();
                        params3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params3.setMarginStart(- diffHorizontalButtonLeft);

                        mViewtaskListHorizontalLeft.setLayoutParams(params3);
                        mViewtaskListHorizontalLeft.requestLayout();
                        mViewtaskListHorizontalLeft.setVisibility(View.VISIBLE);

                        mViewtaskListHorizontalRight.setVisibility(View.GONE);
                        mViewtaskList.setVisibility(View.GONE);
                    }else {
                        // Hiding the view-taskList when fragment container is visible
                        mViewtaskList.setVisibility(View.GONE);
                        mViewtaskListHorizontalRight.setVisibility(View.GONE);
                        mViewtaskListHorizontalLeft.setVisibility(View.GONE);
                        // With the container open, the right button's width is also set to zero as
                        // well as hidden.
                        var params1 = (RelativeLayout.LayoutParams) mViewtaskListHorizontalRight.getLayoutParams();
                        params1.width = 0;
                        mViewtaskListHorizontalRight.setLayoutParams(params1);
                        mViewtaskListHorizontalRight.requestLayout();
                    }
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mTaskListFragmentContainer.getLayoutParams();
                    if (taskListHeight > 200) {
                        params2.setMargins(0, 150, 0, 150);
                        params2.setMarginEnd(- 50);
                        params2.setMarginStart(- 50);
                        mTaskListFragmentContainer.setLayoutParams(params2);
                        mTaskListFragmentContainer.requestLayout();
                    }
                } else {
                    // Surface.ROTATION_0, as for portrait top.
                    rotation = Surface.ROTATION_0;
                }
            }else { // for portrait top
                // Covers angles below 75 and above 305, including -1 when the device lies flat,
                // and restores all rotations to 0.
                mCameraHorizontalLeftChronometer.setVisibility(View.GONE);
                mCameraHorizontalRightChronometer.setVisibility(View.GONE);
                rotation = Surface.ROTATION_0;
                mCameraChronometer.setVisibility(View.VISIBLE);
                mToggleCameraType.setRotation(0);
                zoomSliderGroup.setRotation(0);
                mTaskListFragmentContainer.setRotation(0);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mTaskListFragmentContainer.getLayoutParams();
                // set to default margin
                params2.setMargins(0, 0, 0, 0);
                if (taskListHeight > 200){
                    // side margins when the task list is taller than 200px
                    params2.setMarginStart(20);
                    params2.setMarginEnd(20);
                }
                mTaskListFragmentContainer.setLayoutParams(params2);
                mTaskListFragmentContainer.requestLayout();
                bottomMarginPx = (int) (outMetrics.density * 40);

                if(mTaskListFragmentContainer.getVisibility() == View.GONE) {
                    mViewtaskList.setVisibility(View.VISIBLE);
                    mViewtaskListHorizontalLeft.setVisibility(View.GONE);
                    mViewtaskListHorizontalRight.setVisibility(View.GONE);
                }else {
                    mViewtaskList.setVisibility(View.GONE);
                    mViewtaskListHorizontalLeft.setVisibility(View.GONE);
                    mViewtaskListHorizontalRight.setVisibility(View.GONE);
                }
            }

            // Applied on every path; in the gap angles bottomMarginPx keeps its initial 40 dp
            // value, and the top margin is always 90 dp.
            params.bottomMargin = bottomMarginPx;
            params.topMargin = topMarginPx;
            zoomSliderGroup.setLayoutParams(params);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Every sensor event stores the angle and runs the full layout pass, so small changes
            // inside one range reapply the same layout.
            currentOrientation = orientation;
            updateUILayoutToOrientation();

        }
    }

    @Override
    public void onStart() {
        // Enabling here pairs with disabling in onStop; a recording also disables the listener and
        // stopRecordingVideo enables it again.
        orientationListener.enable();
        super.onStart();
    }

    @Override
    public void onStop() {
        orientationListener.disable();
        super.onStop();
    }

    /**
     * Leaves the screen the same way stopRecordingVideo does, popping addEntry entries and
     * removing this fragment from the top container, but then navigates the main activity to the
     * task list detail with 0 instead of handing over a video path.
     */
    @Override
    public void popBack() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack("addEntry", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.top_container);
        if (fragment instanceof CameraVideoFragment) {
            requireActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        TweekabooApp.getInstance().getMainActivity().navigateToNativeTaskListDetail(0);
    }
}
