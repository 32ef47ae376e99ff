/*
 * A CameraX screen that records video into MediaStore and hands the finished file's path to the
 * main activity. Construction starts an async scan of the back and front cameras and their HD/SD
 * qualities into cameraCapabilities. onCreateView requests permissions, wires the controls, then
 * waits for that scan before bindCaptureUsecase binds a preview and a VideoCapture. The record
 * button switches between startRecording and stopping activeRecording, guided by recordingState,
 * which captureListener updates. A Finalize event leads to showVideo. The nested
 * OrientationListener lays out the controls and supplies the rotation used for each recording.
 */
package com.prinenor.indeemo.videorecording

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.concurrent.futures.await
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.databinding.FragmentCameraxVideoLayoutBinding
import com.prinenor.indeemo.screenrecording.presentationlayer.startFromZero
import com.prinenor.indeemo.screenrecording.presentationlayer.stopReset
import com.prinenor.indeemo.screens.tasklist.NativeTaskListPopupFragment
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.FileUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The full list is requested on API 28 and below. Newer versions request only CAMERA and
 * RECORD_AUDIO. The result callback treats a denial as failure only for keys in this list.
 */
private val PERMISSIONS_REQUIRED = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)

/**
 * A simple [Fragment] subclass.
 * Use the [CameraXVideoFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CameraXVideoFragment : Fragment(R.layout.fragment_camerax_video_layout) {

    companion object {
        val TAG: String = CameraXVideoFragment::class.java.simpleName
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
        /**
         * qualityIndex points into the bound camera's filtered quality list, so 0 is the first HD
         * or SD quality that getSupportedQualities reported.
         */
        const val DEFAULT_QUALITY_IDX = 0
        const val DEFAULT_QUALITY_SELECTOR_IDX = 0
        /**
         * Passed to the preview builder as its target aspect ratio in bindCaptureUsecase.
         */
        const val DEFAULT_ASPECT_RATIO = 1

        fun newInstance() = CameraXVideoFragment()

    }

    // UI with ViewBinding
    private var _fragmentCameraBinding: FragmentCameraxVideoLayoutBinding? = null
    private var mCameraChronometer: Chronometer? = null
    private var mCameraHorizontalLeftChronometer: Chronometer? = null
    private var mCameraHorizontalRightChronometer: Chronometer? = null
    // Drives the zoom buttons over the range 0–9. setupZoomScale also updates it from pinch zoom,
    // so both inputs share one count.
    private var counterHandler: CounterHandler? = null

    // Valid only once onCreateView has assigned the binding. Reading it while
    // _fragmentCameraBinding is null throws NullPointerException, and this includes timer and
    // listener callbacks that run after the view is gone.
    private val fragmentCameraBinding get() = _fragmentCameraBinding!!
    private var orientationListener: OrientationListener? = null;

    // Assigned in bindCaptureUsecase. The record button stays disabled until a bind reaches
    // enableUI(true), so startRecording never runs before this is set.
    private lateinit var videoCapture: VideoCapture<Recorder>

    // Holds the last non-Status event from captureListener. It stays uninitialized until the first
    // recording, which the record button checks with isInitialized.
    private lateinit var recordingState: VideoRecordEvent

    // Set in init to the camera scan job. initCameraFragment awaits it once and then clears it, so
    // a later bind does not wait again.
    private var enumerationDeferred: Deferred<Unit>? = null
    // Index into cameraCapabilities. The flip button advances it modulo the list size, and
    // getCameraSelector wraps it again.
    private var cameraIndex = 0
    private var qualityIndex = DEFAULT_QUALITY_IDX
    private var qualitySelectorIndex = DEFAULT_QUALITY_SELECTOR_IDX
    // The last value passed to setupZoomValue. It is on the 0–9 counter scale, not a zoom ratio,
    // and setupZoomScale multiplies it by pinch factors.
    var zoomScale = 1.0f

    // Recomputed from the RECORD_AUDIO permission each time a recording starts.
    private var audioEnabled = true
    // The camera returned by the last successful bindToLifecycle. If a bind throws, it keeps its
    // earlier value. Flash, exposure and zoom all act through it and do nothing while it is null.
    var currentCamera: Camera? = null
    // Lazy because requireContext() works only after attach. captureListener runs on this
    // executor, so its UI changes happen on the main thread.
    private val mainThreadExecutor by lazy { ContextCompat.getMainExecutor(requireContext()) }
    // The pending timer that hides the zoom slider. scheduleZoomHideTimer cancels and replaces it
    // on each zoom change.
    private var zoomHideTimer: CountDownTimer? = null


    // One entry per camera found during the scan: its selector and its HD/SD qualities, in the
    // order getSupportedQualities reported them.
    data class CameraCapability(
        val camSelector: CameraSelector,
        val qualities: List<Quality>
    )

    /** Launcher for the dynamic permissions checking/requesting */
    private val activityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            // Handle Permission granted/rejected
            var permissionGranted = true
            /**
             * A denied required permission only shows a toast. Binding is launched separately and
             * does not wait for this result.
             */
            permissions.entries.forEach {

                if (it.key in PERMISSIONS_REQUIRED && it.value == false)
                    permissionGranted = false
            }
            if (!permissionGranted) {
                Toast.makeText(
                    context, "Permission request denied", Toast.LENGTH_LONG
                ).show()

            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before initCameraFragment runs, because initializeUI reads it
        // through fragmentCameraBinding.
        _fragmentCameraBinding =
            FragmentCameraxVideoLayoutBinding.inflate(inflater, container, false)
        initCameraFragment()
        return _fragmentCameraBinding!!.root
    }

    // Order matters here. The permission request is launched, the controls are wired, and then a
    // coroutine waits for the camera scan before binding, because bindCaptureUsecase indexes
    // cameraCapabilities. The launcher itself is registered in a property initializer, before the
    // fragment is created, as registerForActivityResult requires.
    private fun initCameraFragment() {
        // Request camera-related permissions
        activityResultLauncher.launch(
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) PERMISSIONS_REQUIRED
            else arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        )

        initializeUI()

        lifecycleScope.launch {
            // Null once the scan has already been awaited, in which case ?.let skips the wait.
            enumerationDeferred?.let {
                it.await()
                enumerationDeferred = null
            }

            bindCaptureUsecase()
        }
    }

    // Builds a preview on the PreviewView and a VideoCapture whose Recorder uses the quality at
    // qualityIndex for the selected camera. It then unbinds everything and binds both use cases to
    // the view lifecycle. If the scan found no camera, or the camera has no HD or SD quality, the
    // quality lookup throws IndexOutOfBoundsException.
    private suspend fun bindCaptureUsecase() {
        val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()

        val cameraSelector = getCameraSelector(cameraIndex)

        val preview =
            Preview.Builder()
                .setTargetAspectRatio(DEFAULT_ASPECT_RATIO)
                .build()
        preview.setSurfaceProvider(fragmentCameraBinding.previewView.getSurfaceProvider())

        // create the user required QualitySelector (video resolution)
        val qualitySelector = QualitySelector.from(cameraCapabilities[cameraIndex].qualities[qualityIndex])

        val recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
        videoCapture = VideoCapture.withOutput(recorder)

        try {
            // unbindAll also drops the bindings that the scan in init made against the activity.
            cameraProvider.unbindAll()
            currentCamera =
                cameraProvider.bindToLifecycle(
                    viewLifecycleOwner, cameraSelector, videoCapture, preview
                )
        } catch (exc: Exception) {
            val msg = "bindToLifecycle failed: $exc"
            FirebaseCrashlytics.getInstance().recordException(exc)
            Log.e(TAG, "Use case binding failed", exc)
            // On failure currentCamera keeps its earlier value, and cameraIndex goes back to the
            // first camera for the next bind.
            resetUIandState(msg)
        }
        // Runs whether or not the bind succeeded, so a failed bind still enables the record button
        // when any camera was found.
        enableUI(true)

    }

    // With enable true, the flash button follows the bound camera's flash unit, and the flip
    // button needs at least two cameras. With false, only the flip button is disabled. In both
    // cases the record button is enabled whenever any camera was found.
    private fun enableUI(enable: Boolean) {
        if (enable) {
            currentCamera?.let {
                fragmentCameraBinding.toggleFlash.isEnabled = it.cameraInfo.hasFlashUnit()
            }
            // disable the camera button if no device to switch
            fragmentCameraBinding.toggleFrontRare.isEnabled = cameraCapabilities.size > 1
        } else {
            fragmentCameraBinding.toggleFrontRare.isEnabled = false
        }

        fragmentCameraBinding.video.isEnabled = cameraCapabilities.size > 0
    }

    /**
     * Resets the UI and the camera selection after a failed binding.
     */
    private fun resetUIandState(reason: String) {
        enableUI(true)
        cameraIndex = 0
        qualitySelectorIndex = DEFAULT_QUALITY_SELECTOR_IDX
        audioEnabled = true
    }

    /**
     * Hides the zoom slider once no zoom change happened for a while.
     */
    private fun scheduleZoomHideTimer() {
        // Cancelling the previous timer restarts the 5 s window, so the slider hides 5 s after the
        // last zoom change. onTick does nothing, and only onFinish has an effect.
        if (zoomHideTimer != null) {
            zoomHideTimer?.cancel()
        }
        val millisDiff = 5000L
        zoomHideTimer = object : CountDownTimer(millisDiff, 1000L) {
            override fun onTick(millisUntilFinished: Long) { }

            override fun onFinish() {
                fragmentCameraBinding.zoomSliderGroup.alpha = 0f
            }
        }.start()
    }
    /**
     * Setup UI (mainly click controller)
     */
    private fun initializeUI() {

        fragmentCameraBinding.video.apply {
            isActivated = false
            // The quality index is set to 0 here once, and the flip button leaves it unchanged, so
            // every camera binds with its first filtered quality.
            qualityIndex = 0
            setOnClickListener {
                // Start a recording if none has been made yet or the last one is finalized.
                if (!this@CameraXVideoFragment::recordingState.isInitialized || recordingState is VideoRecordEvent.Finalize) {
                    // Camera switching stays disabled from now on until a later bindCaptureUsecase
                    // calls enableUI(true).
                    enableUI(false)
                    startRecording()
                    fragmentCameraBinding.video.isActivated = true
                } else if (activeRecording != null && recordingState !is VideoRecordEvent.Finalize) {
                    // stop the video recording
                    activeRecording?.let {
                        // stop() ends the recording asynchronously. activeRecording is cleared at
                        // once, but recordingState changes only when Finalize arrives, so a click
                        // in between matches neither branch and does nothing.
                        it.stop()
                        activeRecording = null
                        fragmentCameraBinding.video.isActivated = false
                        fragmentCameraBinding.cameraTimer.stopReset()
                        fragmentCameraBinding.horizontalRightCameraTimer.stopReset()
                        fragmentCameraBinding.horizontalLeftCameraTimer.stopReset()
                        // Inside apply, context is the button's own non-null Context, not the
                        // fragment's nullable one.
                        fragmentCameraBinding.cameraTimer.setTextColor(context.getColor(R.color.white))
                    }
                }
            }
        }
        // Stays disabled until a bind completes and enableUI(true) finds at least one camera.
        fragmentCameraBinding.video.isEnabled = false

        // Advances cyclically, so with two cameras 0 becomes 1 and 1 becomes 0. The flash button's
        // visibility is set only after the rebind coroutine finishes, from the newly bound camera.
        fragmentCameraBinding.toggleFrontRare.setOnClickListener {
            cameraIndex = (cameraIndex + 1) % cameraCapabilities.size
            qualitySelectorIndex = 0
            enableUI(false)
            fragmentCameraBinding.toggleFlash.setImageResource(R.drawable.ic_flash_off_icon_24dp)
            viewLifecycleOwner.lifecycleScope.launch {
                bindCaptureUsecase()
                currentCamera?.let {
                    if (it.cameraInfo.hasFlashUnit()) {
                        fragmentCameraBinding.toggleFlash.visibility = View.VISIBLE
                    } else {
                        fragmentCameraBinding.toggleFlash.visibility = View.INVISIBLE
                    }
                }
            }
        }

        fragmentCameraBinding.toggleFlash.apply {
            setOnClickListener {
                if (currentCamera?.cameraInfo?.hasFlashUnit() == true) {
                    // Reads the torch LiveData's current value at click time. A null value counts
                    // as off, so the first click turns the torch on.
                    val torchStatus = currentCamera?.cameraInfo?.torchState?.value
                    if (torchStatus == TorchState.ON ) {
                        currentCamera?.cameraControl?.enableTorch(false)
                        fragmentCameraBinding.toggleFlash.setImageResource(R.drawable.ic_flash_off_icon_24dp)
                    } else {
                        fragmentCameraBinding.toggleFlash.setImageResource(R.drawable.ic_flash_on_icon_24dp)
                        currentCamera?.cameraControl?.enableTorch(true)
                    }
                }
            }
        }

        // A tap sets exposure compensation index 0 and a long press sets index 1. The lambdas
        // return null because the handler type returns Void?.
        fragmentCameraBinding.gesturesLongPress.gesturesTapHandler = {
            currentCamera?.cameraControl?.setExposureCompensationIndex(0)
            null
        }
        fragmentCameraBinding.gesturesLongPress.gesturesLongPressHandler = {
            currentCamera?.cameraControl?.setExposureCompensationIndex(1)
            null
        }

        // Each pinch step's scale factor goes to setupZoomScale.
        fragmentCameraBinding.gesturesLongPress.gesturesScaleHandler = {
            it?.let(this::setupZoomScale)
            null
        }
        // The zoom buttons step a counter by 1 within 0–9, and each change is passed to
        // setupZoomValue. Button zoom and pinch zoom therefore share the same 0–9 scale.
        counterHandler = CounterHandler.Builder().apply {
            incrementalView(fragmentCameraBinding.zoomInButton)
            decrementalView(fragmentCameraBinding.zoomOutButton)

            minRange(0L)
            maxRange(9L)

            counterDelay(10)
            counterStep(1L)

            listener(
                object : CounterHandler.CounterListener {
                    override fun onIncrement(view: View, number: Long) {
                        setupZoomValue(number.toFloat())
                    }
                    override fun onDecrement(view: View, number: Long) {
                        setupZoomValue(number.toFloat())
                    }
                }
            )
        }.build()
        // The counter starts at 0, which setupZoomValue maps to a zoom ratio of 1.
        counterHandler?.setupNumber(0L)

        val activity = requireActivity()
        // The listener receives this fragment so it can reach the binding. It is disabled in
        // onDestroyView and while a recording runs.
        orientationListener = OrientationListener(activity,this@CameraXVideoFragment)
        orientationListener?.enable()

        // Task List popup fragment
        val sharedPreferencesMngr = TweekabooApp.getInstance().sharedPreferencesManager

        val webViewTaskListFragmentArgs = Bundle()
        webViewTaskListFragmentArgs.putString(
            "url",
            sharedPreferencesMngr.getOpcoWebsiteUrl(requireActivity())
        )
        webViewTaskListFragmentArgs.putBoolean("shouldHideWebView", true)

        val taskListPopupFragment = NativeTaskListPopupFragment()
        taskListPopupFragment.arguments = webViewTaskListFragmentArgs

        childFragmentManager.beginTransaction()
            .replace(R.id.task_list_fragment, taskListPopupFragment)
            .commit()
        // Runs the replace synchronously, so the popup fragment is attached before its
        // callBackHandler is assigned below.
        childFragmentManager.executePendingTransactions()

        // Closing the popup sets its container to INVISIBLE, not GONE, and shows the portrait task
        // list button. It then reruns the orientation layout, which branches on whether the
        // container is GONE.
        taskListPopupFragment.callBackHandler = object :
            NativeTaskListPopupFragment.NativePopupCallBack {
            override fun closeCallBack() {
                fragmentCameraBinding.taskListFragmentContainer.visibility = View.INVISIBLE
                fragmentCameraBinding.viewTaskList.visibility = View.VISIBLE

                orientationListener?.updateUILayoutToOrienration()
            }
        }

        // This portrait button and the two side buttons below all do the same thing: show the
        // container, hide the portrait button, and let the orientation layout decide the rest.
        fragmentCameraBinding.viewTaskList.setOnClickListener {
            fragmentCameraBinding.taskListFragmentContainer.visibility = View.VISIBLE
            fragmentCameraBinding.viewTaskList.visibility = View.GONE
            orientationListener?.updateUILayoutToOrienration()
        }

        fragmentCameraBinding.viewTaskListHorizontalLeft.setOnClickListener {
            fragmentCameraBinding.taskListFragmentContainer.visibility = View.VISIBLE
            fragmentCameraBinding.viewTaskList.visibility = View.GONE
            orientationListener?.updateUILayoutToOrienration()
        }

        fragmentCameraBinding.viewTaskListHorizontalRight.setOnClickListener {
            fragmentCameraBinding.taskListFragmentContainer.visibility = View.VISIBLE
            fragmentCameraBinding.viewTaskList.visibility = View.GONE
            orientationListener?.updateUILayoutToOrienration()
        }


        // Maximum video length in milliseconds
        val videoMaxLengthMillis: Int = SharedPreferencesManager.instance().getVideoMaxLength(TweekabooApp.getContext()) * 1000
        // Elapsed time is measured from each chronometer's own base. Once it passes the limit,
        // that chronometer's text turns red, and only the stop branch of the record button sets
        // cameraTimer back to white. With a 60 s limit, the first tick after 60000 ms changes the
        // colour.
        val timeListener = Chronometer.OnChronometerTickListener {
            if (SystemClock.elapsedRealtime() - it.base > videoMaxLengthMillis) {
                context?.let { ctx ->
                    it.setTextColor(ctx.getColor(R.color.error_red))
                }
            }
        }
        fragmentCameraBinding.cameraTimer.onChronometerTickListener = timeListener
        fragmentCameraBinding.horizontalLeftCameraTimer.onChronometerTickListener = timeListener
        fragmentCameraBinding.horizontalRightCameraTimer.onChronometerTickListener = timeListener

        // The millisecond limit is formatted as minutes and seconds: 90000 gives "01:30" and
        // 3600000 gives "60:00".
        val formattedTime = String.format(Locale.US, "%02d:%02d", videoMaxLengthMillis / 60000, (videoMaxLengthMillis / 1000) % 60)

        // Chronometer replaces %s with the elapsed time, so the text reads like "00:42 / 01:30".
        fragmentCameraBinding.cameraTimer.format = "%s / $formattedTime"
        fragmentCameraBinding.horizontalLeftCameraTimer.format = "%s / $formattedTime"
        fragmentCameraBinding.horizontalRightCameraTimer.format = "%s / $formattedTime"

        // Hides the status bar and the action bar on the main activity. onResume repeats this and
        // onPause restores them.
        TweekabooApp.getInstance().getMainActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        TweekabooApp.getInstance().getMainActivity().supportActionBar?.setDisplayHomeAsUpEnabled(true)
        TweekabooApp.getInstance().getMainActivity().supportActionBar?.hide()
    }

    override fun onResume() {
        super.onResume()
        // Hide status bar
        TweekabooApp.getInstance().getMainActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        TweekabooApp.getInstance().getMainActivity().supportActionBar?.setDisplayHomeAsUpEnabled(true)
        TweekabooApp.getInstance().getMainActivity().supportActionBar?.hide()

        // The zoom slider starts hidden each time the screen resumes.
        fragmentCameraBinding.zoomSliderGroup.alpha = 0f

        // The side timers are started from zero and then stopped at once, so they stay idle until
        // startRecording starts them again.
        this.fragmentCameraBinding.horizontalLeftCameraTimer.startFromZero()
        this.fragmentCameraBinding.horizontalRightCameraTimer.startFromZero()

        this.fragmentCameraBinding.horizontalLeftCameraTimer.stopReset()
        this.fragmentCameraBinding.horizontalRightCameraTimer.stopReset()
    }

    override fun onDestroyView() {
        // Orientation callbacks stop here because they read the view binding.
        orientationListener?.disable()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Restores the system UI and action bar hidden in initializeUI and onResume.
        TweekabooApp.getInstance().getMainActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        TweekabooApp.getInstance().getMainActivity().supportActionBar?.setDisplayHomeAsUpEnabled(true)
        TweekabooApp.getInstance().getMainActivity().supportActionBar?.show()
        fragmentCameraBinding.zoomSliderGroup.alpha = 0f
    }

    // Initialize the camera info, resolution, and capabilities list via Enumeration.
    private val cameraCapabilities = mutableListOf<CameraCapability>()

    // Runs at construction, before the fragment is created. whenCreated suspends until the
    // fragment reaches CREATED, so requireContext and requireActivity are usable inside. Each
    // available camera is bound briefly to the activity to read its qualities, and a camera whose
    // query throws is logged and skipped. The list can therefore hold zero, one or two entries,
    // with the back camera first when present.
    init {
            enumerationDeferred = lifecycleScope.async {
                whenCreated {
                    val provider = ProcessCameraProvider.getInstance(requireContext()).await()

                    provider.unbindAll()
                    for (camSelector in arrayOf(
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        CameraSelector.DEFAULT_FRONT_CAMERA
                    )) {
                        try {
                            if (provider.hasCamera(camSelector)) {
                                // Binding without use cases is enough to get the Camera object
                                // whose cameraInfo is queried.
                                val camera = provider.bindToLifecycle(requireActivity(), camSelector)
                                // Filtering keeps the reported order, and a camera with neither HD
                                // nor SD still gets an entry with an empty list.
                                val qualityList = QualitySelector
                                    .getSupportedQualities(camera.cameraInfo)
                                    .filter { quality ->
                                        listOf(Quality.HD, Quality.SD)
                                            .contains(quality)
                                    }

                                cameraCapabilities.add(
                                    CameraCapability(
                                        camSelector,
                                        qualityList
                                    )
                                )
                            }
                        } catch (exc: java.lang.Exception) {
                            FirebaseCrashlytics.getInstance().recordException(exc)
                            Log.e(TAG, "Camera Face $camSelector is not supported")
                        }
                    }
                }
            }

    }

    /** Rearranges the camera controls and the task list according to the device orientation. */
    @SuppressLint("RestrictedApi")
    class OrientationListener(private val context: Context, private val fragment: CameraXVideoFragment) : OrientationEventListener(context) {
        /**
         * The last raw reading from onOrientationChanged, in degrees 0–359 or ORIENTATION_UNKNOWN
         * (-1). It is 0 until the first reading arrives.
         */
        private var currentOrientation = 0
        /**
         * The Surface rotation chosen by the last layout pass. startRecording uses it as the
         * capture's target rotation.
         */
        var rotation: Int = Surface.ROTATION_0;

        /**
         * Called by sensor callbacks and directly by the task list handlers, in both cases using
         * the last stored reading. On natural-landscape devices the reading is shifted by 270 so
         * the same bands apply: 0 becomes 270, in the ROTATION_90 band, and 90 becomes 0.
         */
        fun updateUILayoutToOrienration() {
            var orientation = currentOrientation
            if (CameraHelper.isDefaultLandscape(context)) {
                orientation += 270
                orientation %= 360
            }
            val zoomSliderGroupLayoutParams = fragment.fragmentCameraBinding.zoomSliderGroup.layoutParams as RelativeLayout.LayoutParams

            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            // density scales the dp values before the cast, so at 2.75 the top margin is 247 px.
            var topMargin = (displayMetrics.density * 90).toInt()
            var bottomMargin = (displayMetrics.density * 40).toInt()

            val display = fragment.activity?.windowManager?.defaultDisplay
            val screenSize: Point = Point()
            display?.getSize(screenSize)

            // An UNSPECIFIED measure gives the container's natural size, independent of its
            // current layout. widthMaxCropSafe is the gap between its sides, so a 900x600
            // container gives 300.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            fragment.fragmentCameraBinding.taskListFragmentContainer.measure(measureSpec, measureSpec)
            val width = fragment.fragmentCameraBinding.taskListFragmentContainer.measuredWidth
            val height = fragment.fragmentCameraBinding.taskListFragmentContainer.measuredHeight
            val widthMaxCropSafe = abs(width - height)

            fragment.fragmentCameraBinding.viewTaskListHorizontalLeft.measure(measureSpec, measureSpec)
            // Half the left label's natural width minus 100 px. A 300 px label gives 50, which the
            // side bands use as a negative margin.
            val taskListTextLeft = fragment.fragmentCameraBinding.viewTaskListHorizontalLeft.measuredWidth / 2 - 100


            val viewTaskList = fragment.fragmentCameraBinding.viewTaskList
            val viewTaskListHorizontalLeft = fragment.fragmentCameraBinding.viewTaskListHorizontalLeft
            val viewTaskListHorizontalRight = fragment.fragmentCameraBinding.viewTaskListHorizontalRight
            val mCameraChronometer = fragment.fragmentCameraBinding.cameraTimer
            val mCameraHorizontalRightChronometer = fragment.fragmentCameraBinding.horizontalRightCameraTimer
            val mCameraHorizontalLeftChronometer = fragment.fragmentCameraBinding.horizontalLeftCameraTimer
            val toggleFrontRare = fragment.fragmentCameraBinding.toggleFrontRare
            val zoomSliderGroup = fragment.fragmentCameraBinding.zoomSliderGroup
            val taskListFragmentContainer = fragment.fragmentCameraBinding.taskListFragmentContainer

            // The adjusted reading is split into bands. Above 305 or below 75 is upright
            // (ROTATION_0), 145–205 is upside down (ROTATION_180), 85–125 gives ROTATION_270 and
            // 235–305 gives ROTATION_90. ORIENTATION_UNKNOWN (-1) falls in the upright band unless
            // the landscape shift moves it: -1 + 270 gives 269, which falls in the ROTATION_90
            // band.
            if(orientation > 305 || orientation < 75 ){
                mCameraHorizontalLeftChronometer.visibility = View.GONE
                mCameraHorizontalRightChronometer.visibility = View.GONE
                rotation = Surface.ROTATION_0
                mCameraChronometer.visibility = View.VISIBLE
                toggleFrontRare.rotation = 0.0F;
                zoomSliderGroup.rotation = 0.0F
                taskListFragmentContainer.rotation = 0F
                // In the upright band, margins are cleared and, when the measured container is
                // taller than 200 px, 20 px start and end margins are added. The portrait task
                // list button shows only while the container is GONE.
                val params = taskListFragmentContainer.layoutParams as RelativeLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                if (height > 200) {
                    params.marginStart = 20
                    params.marginEnd = 20
                }
                bottomMargin = (displayMetrics.density * 40).toInt()
                if (taskListFragmentContainer.visibility == View.GONE) {
                    viewTaskList.visibility = View.VISIBLE
                    viewTaskListHorizontalLeft.visibility = View.GONE
                    viewTaskListHorizontalRight.visibility = View.GONE
                } else {
                    viewTaskList.visibility = View.GONE
                    viewTaskListHorizontalLeft.visibility = View.GONE
                    viewTaskListHorizontalRight.visibility = View.GONE
                }
                taskListFragmentContainer.layoutParams = params
                taskListFragmentContainer.requestLayout()
            } else if(orientation > 145 && orientation < 205 ){
                // The upside-down band matches the upright one, rotated 180 degrees. layoutParams
                // is assigned twice, and the final assignment carries the 20 px margins when the
                // container is taller than 200 px.
                mCameraHorizontalLeftChronometer.visibility = View.GONE
                mCameraHorizontalRightChronometer.visibility = View.GONE
                rotation = Surface.ROTATION_180
                mCameraChronometer.visibility = View.VISIBLE
                toggleFrontRare.rotation = 180.0F
                zoomSliderGroup.rotation = 180F
                taskListFragmentContainer.rotation = 180F
                bottomMargin = (displayMetrics.density * 40).toInt()
                if (taskListFragmentContainer.visibility == View.GONE) {
                    viewTaskList.visibility = View.VISIBLE
                    viewTaskListHorizontalLeft.visibility = View.GONE
                    viewTaskListHorizontalRight.visibility = View.GONE
                } else {
                    viewTaskList.visibility = View.GONE
                    viewTaskListHorizontalLeft.visibility = View.GONE
                    viewTaskListHorizontalRight.visibility = View.GONE
                }
                val params = taskListFragmentContainer.layoutParams as RelativeLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                taskListFragmentContainer.layoutParams = params
                taskListFragmentContainer.requestLayout()
                if (height > 200) {
                    params.marginStart = 20
                    params.marginEnd = 20
                }
                taskListFragmentContainer.layoutParams = params
                taskListFragmentContainer.requestLayout()
            } else if(orientation > 85 && orientation < 125 ){
                // The centre timer is set to INVISIBLE, so it keeps its space, and the left side
                // timer is shown. While the list is GONE, the right side label is the one offered.
                mCameraChronometer.visibility = View.INVISIBLE
                rotation = Surface.ROTATION_270
                toggleFrontRare.rotation = 270.0F
                zoomSliderGroup.rotation = 270F
                mCameraHorizontalLeftChronometer.visibility = View.VISIBLE

                taskListFragmentContainer.rotation = 270F
                bottomMargin = (displayMetrics.density * 70).toInt()
                if (taskListFragmentContainer.visibility == View.GONE) {

                    val params = viewTaskListHorizontalLeft.layoutParams as RelativeLayout.LayoutParams
                    // Width 0 collapses the unused side label, and WRAP_CONTENT sizes the
                    // other one to its text.
                    params.width = 0
                    viewTaskListHorizontalLeft.layoutParams = params
                    viewTaskListHorizontalLeft.requestLayout()
                    viewTaskListHorizontalLeft.visibility = View.GONE
                    val params1 = viewTaskListHorizontalRight.layoutParams as RelativeLayout.LayoutParams
                    params1.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                    // A negative end margin equal to taskListTextLeft pushes the label past the
                    // parent's edge.
                    params1.marginEnd = -(taskListTextLeft)
                    viewTaskListHorizontalRight.layoutParams = params1
                    viewTaskListHorizontalRight.requestLayout()
                    viewTaskListHorizontalRight.visibility = View.VISIBLE

                    viewTaskList.visibility = View.GONE
                } else {
                    viewTaskList.visibility = View.GONE
                    viewTaskListHorizontalLeft.visibility = View.GONE
                    viewTaskListHorizontalRight.visibility = View.GONE
                }
                val params = taskListFragmentContainer.layoutParams as RelativeLayout.LayoutParams
                // For containers taller than 200 px, the top and bottom margins are
                // min(widthMaxCropSafe, 350) and the start and end margins are -100 px. A 900x600
                // container gets 300 px top and bottom.
                if (height > 200) {
                    params.setMargins(0, min(widthMaxCropSafe, 350), 0, min(widthMaxCropSafe, 350))
                    params.marginEnd = -(100)
                    params.marginStart = -100
                    taskListFragmentContainer.layoutParams = params
                    taskListFragmentContainer.requestLayout()
                }

            } else if(orientation > 235 && orientation < 305 ){
                // This band mirrors ROTATION_270. The right side timer and the left label are
                // used, and the label gets a negative start margin.
                mCameraChronometer.visibility = View.INVISIBLE
                rotation = Surface.ROTATION_90
                toggleFrontRare.rotation = 90.0F
                zoomSliderGroup.rotation = 90F
                taskListFragmentContainer.rotation = 90F
                mCameraHorizontalRightChronometer.visibility = View.VISIBLE
                bottomMargin = (displayMetrics.density * 90).toInt()
                if (taskListFragmentContainer.visibility == View.GONE) {
                    val params = viewTaskListHorizontalLeft.layoutParams as RelativeLayout.LayoutParams
                    params.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                    params.marginStart = -(taskListTextLeft)
                    viewTaskListHorizontalLeft.layoutParams = params
                    viewTaskListHorizontalLeft.requestLayout()
                    viewTaskListHorizontalLeft.visibility = View.VISIBLE
                    viewTaskListHorizontalRight.visibility = View.GONE

                    viewTaskList.visibility = View.GONE
                } else {
                    viewTaskList.visibility = View.GONE
                    viewTaskListHorizontalRight.visibility = View.GONE
                    viewTaskListHorizontalLeft.visibility = View.GONE
                    // While the list is open, the right label's width is also collapsed to 0.
                    val params1 = viewTaskListHorizontalRight.layoutParams as RelativeLayout.LayoutParams
                    params1.width = 0
                    viewTaskListHorizontalRight.layoutParams = params1
                    viewTaskListHorizontalRight.requestLayout()
                }
                val params = taskListFragmentContainer.layoutParams as RelativeLayout.LayoutParams
                // Same margins as in the ROTATION_270 band.
                if (height > 200) {
                    params.setMargins(0, min(widthMaxCropSafe, 350), 0, min(widthMaxCropSafe, 350))
                    params.marginEnd = -(100)
                    params.marginStart = -100
                    taskListFragmentContainer.layoutParams = params
                    taskListFragmentContainer.requestLayout()
                }
            } else {
                // Readings between the bands, such as 80, 130, 220 or exactly 305, leave the
                // widgets' rotation and visibility as they were. They take ROTATION_0.
                rotation = Surface.ROTATION_0
            }

            // The top margin stays at 90 dp in every band, and only the bottom margin changes: 40
            // dp upright, upside down or between bands, 70 dp at ROTATION_270 and 90 dp at
            // ROTATION_90.
            zoomSliderGroupLayoutParams.bottomMargin = bottomMargin
            zoomSliderGroupLayoutParams.topMargin = topMargin
            fragment.fragmentCameraBinding.zoomSliderGroup.layoutParams = zoomSliderGroupLayoutParams
        }

        /**
         * Runs the full layout pass on every sensor change while enabled. startRecording disables
         * the listener, which freezes the layout and rotation for the recording, and showVideo
         * enables it again.
         */
        override fun onOrientationChanged(orientation: Int) {
            currentOrientation = orientation
            updateUILayoutToOrienration()
        }
    }

    // Maps the 0–9 counter value to a zoom ratio of 1 + value / 3, so 0 gives 1.0, 3 gives 2.0 and
    // 9 gives 4.0. It maps the same value to a slider position of (value - 1) * 4, so 3 gives 8
    // out of 32. Both steps are skipped while no camera is bound, but the hide timer restarts
    // every time.
    fun setupZoomValue(zoomValue: Float) {
        Log.e("CameraX", zoomValue.toString())
        if (currentCamera != null) {
            zoomScale = zoomValue
            this.currentCamera?.cameraControl?.setZoomRatio(1 + (zoomScale / 3F))
            fragmentCameraBinding.zoomSlider.maxZoomValue = 32F
            fragmentCameraBinding.zoomSlider.scaleValue = ((zoomScale - 1.0) * 4.0).toFloat()
            fragmentCameraBinding.zoomSliderGroup.alpha = 1f
        }
        scheduleZoomHideTimer()
    }

    fun setupZoomScale(scale: Float) {
        // The pinch scale multiplies the current zoom, taken as at least 1 when zooming in, and is
        // clamped to 0–9, and the counter gets the truncated value. zoomScale 2.0 with scale 1.6
        // gives 3.2, counter 3 and a zoom ratio of about 2.07.
        val nextZoom = min(max((if (scale > 1F) max(zoomScale, 1F) else zoomScale) * scale, 0F), 9F)
        // The counter is updated first, so the zoom buttons continue from the pinched value.
        counterHandler?.setupNumber(nextZoom.toLong())
        setupZoomValue(nextZoom)
    }

    // Non-null from startRecording until the stop click. The record button checks it together with
    // recordingState to decide whether to stop.
    private var activeRecording: Recording? = null
    // Disables the orientation listener so the layout and rotation stay fixed, builds MediaStore
    // output options, and applies the listener's last rotation. It then starts the Recorder,
    // adding audio only when RECORD_AUDIO is granted, with events delivered to captureListener on
    // the main thread. All three timers restart from zero.
    @SuppressLint("MissingPermission")
    private fun startRecording() {
        orientationListener?.disable()

        fragmentCameraBinding.video.contentDescription =
            "Stop video recording"

        // create MediaStoreOutputOptions for our recorder: resulting our recording!
        val name = "${FileUtils.getVideoName()}vid.mp4"
        val contentValues = ContentValues().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH is only honoured from Android 10 (Q).
                put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/Indeemo")
            }
            put(MediaStore.MediaColumns.TITLE, name)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
        }

        val mediaStoreOutput = MediaStoreOutputOptions.Builder(
            requireActivity().contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            .setContentValues(contentValues)
            .build()

    orientationListener?.let {
        // The capture uses the rotation from the last layout pass, for example ROTATION_90 when
        // the reading last fell in the 235–305 band.
        videoCapture.setTargetRotation(it.rotation)
    }
        activeRecording =
            videoCapture.output
                .prepareRecording(
                    requireActivity(),
                    mediaStoreOutput
                )
                .apply {
                    // Set as a side effect inside apply, so withAudioEnabled is chosen on the
                    // pending recording before start.
                    audioEnabled =
                        ActivityCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.RECORD_AUDIO
                        ) ==
                                PackageManager.PERMISSION_GRANTED
                    if (audioEnabled) {
                        withAudioEnabled()
                    }
                }
                .start(mainThreadExecutor, captureListener)

        fragmentCameraBinding.cameraTimer.startFromZero()
        fragmentCameraBinding.horizontalLeftCameraTimer.startFromZero()
        fragmentCameraBinding.horizontalRightCameraTimer.startFromZero()
    }

    /**
     * CaptureEvent listener.
     */
    private val captureListener = Consumer<VideoRecordEvent> { event ->
        // Handle Status specific cases
        if (event !is VideoRecordEvent.Status)
            // Status events repeat throughout a recording and are not stored, so recordingState
            // keeps the last lifecycle event, such as Start or Finalize.
            recordingState = event
        updateUI(event)

        if (event is VideoRecordEvent.Finalize) {
            fragmentCameraBinding.zoomSliderGroup.alpha = 0f
            // showVideo runs in a new MainScope coroutine, outside the fragment's lifecycle
            // scopes, and switches to IO for its query.
            MainScope().async { showVideo(event) }
        }
    }

    /**
     * Hook for UI updates on recording events; currently does nothing.
     */
    @SuppressLint("RestrictedApi")
    private fun updateUI(event: VideoRecordEvent) {
    }

    // Restores the record button's description, stops the centre timer and disables the record
    // button. It then queries the output URI for its DATA path on IO. When a row exists, the main
    // activity's handleCameraVideo gets the path and the orientation listener is enabled again,
    // both in lifecycleScope. With no rows, nothing further happens.
    private suspend fun showVideo(event: VideoRecordEvent) {
        fragmentCameraBinding.video.contentDescription =
            "Start video recording"
        fragmentCameraBinding.cameraTimer.stop()
        fragmentCameraBinding.video.isEnabled = false
        // Look up the file of this recording's output and hand it to the main activity
        withContext(Dispatchers.IO) {
            // A recording that left no file has an empty output URI, which no provider answers.
            val cursor = TweekabooApp.getInstance().mainActivity.contentResolver.query(
                (event as VideoRecordEvent.Finalize).outputResults.outputUri,
                arrayOf(MediaStore.Video.Media.DATA),
                null,
                null,
                null
            )

            // index falls back to 0 only for a null cursor, and a null cursor counts as 0 rows, so
            // that fallback is never read.
            var index = cursor?.getColumnIndex(MediaStore.Video.Media.DATA) ?: 0
            if ((cursor?.count ?: 0) > 0) {
                val videoPath: String?
                cursor?.moveToPosition(0)
                videoPath = cursor?.getString(index)
                lifecycleScope.launch {
                    orientationListener?.enable()
                    TweekabooApp.getInstance().mainActivity?.handleCameraVideo(
                        videoPath,
                        false,
                        true
                    )
                }
            }
        }
    }

    // The index wraps with %, so with two cameras index 2 selects the back camera again. With an
    // empty list the activity is asked to finish, and execution then reaches idx % 0, which throws
    // ArithmeticException.
    @SuppressLint("RestrictedApi") private fun getCameraSelector(idx: Int): CameraSelector {
        if (cameraCapabilities.size == 0) {
            Log.i(TAG, "Error: This device does not have any camera, bailing out")
            requireActivity().finish()
        }
        return cameraCapabilities[idx % cameraCapabilities.size].camSelector
    }

    enum class UiState {
        IDLE,
        RECORDING,
        FINALIZED,
        RECOVERY
    }
}
