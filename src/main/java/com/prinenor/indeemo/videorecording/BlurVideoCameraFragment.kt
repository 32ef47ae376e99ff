/*
 * A full-screen video camera screen that records to the media store. Its image analyzer draws
 * every frame through a GL renderer together with the latest face masks, and feeds a smaller copy
 * to a face detector whenever no detection is in flight. Construction starts the lens probe.
 * onCreateView requests permissions and wires the controls, and once the camera provider arrives
 * the probe is awaited before bindCaptureUsecase binds recording plus analysis. Recording events
 * return through captureListener. On Finalize the saved file is looked up and its path handed to
 * the main activity. An orientation listener turns the controls and fixes the recording rotation.
 */
package com.prinenor.indeemo.videorecording

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.databinding.FragmentBlurCameraVideoLayoutBinding
import com.prinenor.indeemo.screenrecording.presentationlayer.startFromZero
import com.prinenor.indeemo.screenrecording.presentationlayer.stopReset
import com.prinenor.indeemo.screens.photocamera.blurcamera.FaceDetectorProcessor
import com.prinenor.indeemo.screens.photocamera.blurcamera.GlRenderer
import com.prinenor.indeemo.screens.photocamera.blurcamera.ScopedExecutor
import com.prinenor.indeemo.screens.tasklist.NativeTaskListPopupFragment
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.FileUtils
import com.github.quasavik.cameraeffect.util.toBitmap
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.face.Face

import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Android permissions we require */
private var PERMISSIONS_REQUIRED = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)

class BlurVideoCameraFragment : Fragment(R.layout.fragment_blur_camera_video_layout) {
    // Set in onViewCreated from the binding's GL surface. bindCaptureUsecase posts the camera bind
    // to this view, so while it is null nothing gets bound.
    private var surfaceView: GLSurfaceView? = null
    // Receives every analysed frame with the current masks; null until onViewCreated builds it
    // around surfaceView.
    private var renderer: GlRenderer? = null
    // Stays null when onViewCreated ran without a context; frames are then still drawn but never
    // sent for detection.
    private var imageProcessor: FaceDetectorProcessor? = null
    // The image analyzer is registered on this wrapper around the Play services main-thread task
    // executor.
    private val executor = ScopedExecutor(TaskExecutors.MAIN_THREAD)
    // Index into the chosen lens's quality list as CameraX returned it after the HD/SD filter;
    // bindCaptureUsecase reads it and only initializeUI sets it, to 0.
    private var qualityIndex: Int = DEFAULT_QUALITY_IDX
    // Set when a frame is handed to the detector and cleared by FaceBoundsLambda or by an
    // MlKitException, so a new detection starts only after the previous one has reported back.
    var isFaceDetectProcessing: Boolean = false

    companion object {
        fun newInstance(): BlurVideoCameraFragment = BlurVideoCameraFragment()
        val TAG: String = BlurVideoCameraFragment::class.java.simpleName
        /**
         * Reference ratios that aspectRatio measures the screen against.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        const val DEFAULT_QUALITY_IDX = 0
        /**
         * Besides its name, this value is the exposure compensation index set by a long press, and
         * one less than it is the index set by a tap.
         */
        const val DEFAULT_ASPECT_RATIO = 1
        const val DEFAULT_QUALITY_SELECTOR_IDX = 0
    }

    // One probed lens with the HD/SD qualities it reported.
    data class CameraCapability(val camSelector: CameraSelector, val qualities: List<Quality>)
    // Zoom in counter units, normally 0..9 and fractional after a pinch. The camera ratio is
    // derived from it in setupZoomValue, and setupZoomScale multiplies pinches against it.
    var zoomScale: Float = 1f
    private var _fragmentCameraBinding: FragmentBlurCameraVideoLayoutBinding? = null
    // The !! throws if the binding is read before onCreateView assigns it, for example by an
    // orientation callback that arrives too early.
    internal val fragmentCameraBinding get() = _fragmentCameraBinding!!
    // Face rectangles from the latest finished detection, scaled by FaceBoundsLambda. They are
    // null until the first detection and empty after one that found no face.
    internal var lastMasks: Array<Rect>? = null
    internal var lastMask: Rect? = null
    // Filled by bindCameras and indexed by cameraIndex; getCameraSelector and bindCaptureUsecase
    // assume the probe has finished.
    internal val cameraCapabilities = mutableListOf<CameraCapability>()
    // Assigned in bindCaptureUsecase before enableUI(true) first enables the record button;
    // startRecording reads it and would throw before that.
    private lateinit var videoCapture: VideoCapture<Recorder>
    private var audioEnabled = true
    // Non-null from startRecording until the record button stops it.
    private var activeRecording: Recording? = null
    // Last non-Status recording event. The record button treats any value other than null or
    // Finalize as a recording in progress.
    private var recordingState: VideoRecordEvent? = null
    // Position in cameraCapabilities for the bound lens; the lens toggle advances it modulo the
    // list size.
    private var cameraIndex = 0
    private var qualitySelectorIndex = 0
    // Assigned when the provider future in initializeUI completes. Until then the unbindAll and
    // bind calls on it do nothing.
    private var cameraProvider: ProcessCameraProvider? = null
    // Set inside the posted bind. Zoom, torch and exposure handlers act on it and do nothing while
    // it is null.
    var currentCamera : androidx.camera.core.Camera? = null
    private var zoomHideTimer: CountDownTimer? = null
    private lateinit var mCameraChronometer: Chronometer
    private lateinit var mCameraHorizontalLeftChronometer: Chronometer
    private lateinit var mCameraHorizontalRightChronometer: Chronometer
    // Created and enabled in initializeUI. It is disabled by startRecording and onDestroyView and
    // re-enabled by notifyVideoShown. Its rotation sets the recording's target rotation and how
    // detection bitmaps are turned.
    internal var orientationListener: OrientationListener? = null
    private var counterHandler: CounterHandler? = null

    // Turns the overlay to match how the device is held and records the matching Surface rotation
    // constant in rotation. Every sensor reading recomputes the full layout. The task-list buttons
    // show only while the task list itself is hidden.
    class OrientationListener(private val context: Context, private val fragment: BlurVideoCameraFragment): OrientationEventListener(context) {
        var rotation: Int = 0
        private var currentOrientation: Int = 0
        fun updateUILayoutToOrientation() {
            var orientation = currentOrientation
            // When CameraHelper.isDefaultLandscape is true the angle is shifted by 270 before
            // banding, for example 100 becomes 10 and lands in the upright band.
            if(CameraHelper.isDefaultLandscape(context)) {
                orientation = (orientation+270)%360
            }
            val params = fragment.fragmentCameraBinding.zoomSliderGroup.layoutParams as RelativeLayout.LayoutParams
            val displayMetrics = context.resources.displayMetrics
            // Density scales the dp values before the cast. For example, 2.625 times 40 gives 105 px.
            var bottomMargin = (context.resources.displayMetrics.density*40).toInt()
            var topMargin = (displayMetrics.density*90).toInt()
            // If the fragment has no activity, size stays 0x0. The ratio below is then NaN, and
            // marginW later converts to a 0 px margin.
            val display = fragment.activity?.windowManager?.defaultDisplay
            val size = Point()
            display?.getSize(size)
            // Measuring with unspecified specs gives the container's natural size, whatever size
            // the current layout gave it.
            val unspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            fragment.fragmentCameraBinding.taskListFragmentContainer.measure(unspec, unspec)
            val taskListWidth = fragment.fragmentCameraBinding.taskListFragmentContainer.measuredWidth
            val taskListHeight = fragment.fragmentCameraBinding.taskListFragmentContainer.measuredHeight
            val sizeDiff = abs(taskListWidth - taskListHeight)
            // sizeDiff divided by the screen's long-to-short ratio rounded to a whole number. A
            // 1080x2340 screen gives 2.17, which rounds to 2, so a 600 px difference yields 300
            // px.
            val marginW = sizeDiff / Math.rint((Math.max(size.y,size.x).toFloat()/Math.min(size.y,size.x)).toDouble()).toFloat()
            fragment.fragmentCameraBinding.viewTaskListHorizontalLeft.measure(unspec, unspec)
            // Half the left landscape button's natural width minus 100 px; it is applied negated
            // as a side margin, so a 300 px button gives 50 and a margin of -50.
            val btnW = fragment.fragmentCameraBinding.viewTaskListHorizontalLeft.measuredWidth/2
            val marginHLeft = btnW-100

            val viewTaskList = fragment.fragmentCameraBinding.viewTaskList

            val viewTaskListHorizontalLeft = fragment.fragmentCameraBinding.viewTaskListHorizontalLeft
            val viewTaskListHorizontalRight = fragment.fragmentCameraBinding.viewTaskListHorizontalRight
            val timer = fragment.fragmentCameraBinding.cameraTimer

            val timerHorizontalRight = fragment.fragmentCameraBinding.horizontalRightCameraTimer
            val timerHorizontalLeft = fragment.fragmentCameraBinding.horizontalLeftCameraTimer

            val toggleFrontRare = fragment.fragmentCameraBinding.toggleFrontRare
            val zoomSliderGroup = fragment.fragmentCameraBinding.zoomSliderGroup
            val taskListFragmentContainer = fragment.fragmentCameraBinding.taskListFragmentContainer
            // Four bands: upright (below 75 or above 305), 86..124, 146..204 and 236..304. Angles
            // in the gaps (75..85, 125..145, 205..235 and exactly 305) only reset rotation to
            // ROTATION_0 and leave the views as they were, though the slider margins below still
            // return to 40 dp and 90 dp.
            when {
                // Upright band, which also catches ORIENTATION_UNKNOWN (-1) from a device lying
                // flat. The container's margins are cleared and it gets 20 px side margins only
                // when its natural height exceeds 200 px.
                orientation < 75 || orientation > 305 -> {
                    timerHorizontalLeft.visibility = View.GONE
                    timerHorizontalRight.visibility = View.GONE

                    rotation = Surface.ROTATION_0
                    timer.visibility = View.VISIBLE
                    toggleFrontRare.rotation = 0f
                    zoomSliderGroup.rotation = 0f
                    taskListFragmentContainer.rotation = 0f
                    bottomMargin = (displayMetrics.density*40).toInt()
                    val layoutParams = taskListFragmentContainer.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.setMargins(0,0,0,0)
                    if(taskListHeight > 200) {
                        layoutParams.marginStart = 20
                        layoutParams.marginEnd = 20
                    }
                    taskListFragmentContainer.layoutParams = layoutParams
                    taskListFragmentContainer.requestLayout()
                    if(taskListFragmentContainer.visibility == View.GONE)  {
                        viewTaskList.visibility = View.VISIBLE
                        viewTaskListHorizontalLeft.visibility = View.GONE
                        viewTaskListHorizontalRight.visibility = View.GONE
                    } else {
                        viewTaskList.visibility = View.GONE
                        viewTaskListHorizontalLeft.visibility = View.GONE
                        viewTaskListHorizontalRight.visibility = View.GONE
                    }
                }
                // Band around 90 degrees: controls are turned 270, the recording uses
                // ROTATION_270, and the left-hand timer replaces the portrait one. The portrait
                // timer is made invisible, so it keeps its space, and the slider sits 70 dp from
                // the bottom.
                orientation in 86..124 -> {
                    timer.visibility = View.INVISIBLE
                    rotation = Surface.ROTATION_270
                    toggleFrontRare.rotation = 270f
                    zoomSliderGroup.rotation = 270f
                    timerHorizontalLeft.visibility = View.VISIBLE
                    taskListFragmentContainer.rotation = 270f
                    bottomMargin = (displayMetrics.density*70).toInt()
                    val layoutParams = taskListFragmentContainer.layoutParams as RelativeLayout.LayoutParams
                    // A tall list gets marginW above and below and -50 px sides. A short list
                    // keeps whatever margins it last had, since nothing resets them here.
                    if(taskListHeight > 200) {
                        val h = marginW.toInt()
                        layoutParams.setMargins(0,h,0,h)
                        layoutParams.marginEnd = -50
                        layoutParams.marginStart = -50
                        taskListFragmentContainer.layoutParams = layoutParams
                        taskListFragmentContainer.requestLayout()
                    }
                    // With the list hidden, the left button is collapsed to zero width and hidden,
                    // and the right button is shown at its natural width, pulled outward by
                    // marginHLeft.
                    if(taskListFragmentContainer.visibility == View.GONE)  {
                        val param = viewTaskListHorizontalLeft.layoutParams as RelativeLayout.LayoutParams
                        param.width = 0
                        viewTaskListHorizontalLeft.layoutParams = param
                        viewTaskListHorizontalLeft.requestLayout()
                        viewTaskListHorizontalLeft.visibility = View.GONE

                        val param1 = viewTaskListHorizontalRight.layoutParams as RelativeLayout.LayoutParams
                        param1.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                        param1.marginEnd = -marginHLeft
                        viewTaskListHorizontalRight.layoutParams = param1
                        viewTaskListHorizontalRight.requestLayout()
                        viewTaskListHorizontalRight.visibility = View.VISIBLE

                        viewTaskList.visibility = View.GONE
                    } else {
                        viewTaskList.visibility = View.GONE
                        viewTaskListHorizontalLeft.visibility = View.GONE
                        viewTaskListHorizontalRight.visibility = View.GONE
                    }
                }
                // Upside-down band: same as upright with everything turned 180.
                orientation in 146..204 -> {
                    timerHorizontalLeft.visibility = View.GONE
                    timerHorizontalRight.visibility = View.GONE

                    rotation = Surface.ROTATION_180
                    timer.visibility = View.VISIBLE
                    toggleFrontRare.rotation = 180f
                    zoomSliderGroup.rotation = 180f
                    taskListFragmentContainer.rotation = 180f
                    bottomMargin = (displayMetrics.density*40).toInt()
                    if(taskListFragmentContainer.visibility == View.GONE)  {
                        viewTaskList.visibility = View.VISIBLE
                        viewTaskListHorizontalLeft.visibility = View.GONE
                        viewTaskListHorizontalRight.visibility = View.GONE
                    } else {
                        viewTaskList.visibility = View.GONE
                        viewTaskListHorizontalLeft.visibility = View.GONE
                        viewTaskListHorizontalRight.visibility = View.GONE
                    }
                    // Margins are cleared and applied, then the 20 px sides are added for a tall
                    // list and applied a second time.
                    val layoutParams = taskListFragmentContainer.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.setMargins(0,0,0,0)
                    taskListFragmentContainer.layoutParams = layoutParams
                    taskListFragmentContainer.requestLayout()
                    if(taskListHeight > 200) {
                        layoutParams.marginStart = 20
                        layoutParams.marginEnd = 20
                    }
                    taskListFragmentContainer.layoutParams = layoutParams
                    taskListFragmentContainer.requestLayout()
                }
                // Band around 270 degrees, mirroring the 86..124 band with the sides swapped:
                // controls are turned 90, the recording uses ROTATION_90, the right-hand timer
                // shows and the slider sits 90 dp up. Unlike that band, no -50 px side margins are
                // set.
                orientation in 236..304 -> {
                    timer.visibility = View.INVISIBLE
                    rotation = Surface.ROTATION_90
                    toggleFrontRare.rotation = 90f
                    zoomSliderGroup.rotation = 90f
                    taskListFragmentContainer.rotation = 90f
                    timerHorizontalRight.visibility = View.VISIBLE
                    bottomMargin = (displayMetrics.density*90).toInt()
                    val layoutParams = taskListFragmentContainer.layoutParams as RelativeLayout.LayoutParams
                    if(taskListHeight > 200) {
                        val h = marginW.toInt()
                        layoutParams.setMargins(0,h,0,h)
                        taskListFragmentContainer.layoutParams = layoutParams
                        taskListFragmentContainer.requestLayout()
                    }
                    if(taskListFragmentContainer.visibility == View.GONE)  {
                        val param = viewTaskListHorizontalLeft.layoutParams as RelativeLayout.LayoutParams
                        param.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                        param.marginStart = -marginHLeft
                        viewTaskListHorizontalLeft.layoutParams = param
                        viewTaskListHorizontalLeft.requestLayout()
                        viewTaskListHorizontalLeft.visibility = View.VISIBLE

                        viewTaskListHorizontalRight.visibility = View.GONE
                        viewTaskList.visibility = View.GONE
                    } else {
                        viewTaskList.visibility = View.GONE
                        viewTaskListHorizontalRight.visibility = View.GONE
                        viewTaskListHorizontalLeft.visibility = View.GONE

                        // With the list open, the right button's width is zeroed, as the left
                        // one's is in the 86..124 band.
                        val param = viewTaskListHorizontalRight.layoutParams as RelativeLayout.LayoutParams
                        param.width = 0
                        viewTaskListHorizontalRight.layoutParams = param
                        viewTaskListHorizontalRight.requestLayout()
                    }
                }
                else -> { rotation = Surface.ROTATION_0 }
            }
            // The top margin is always 90 dp in pixels, and only the bottom margin varies by band.
            params.bottomMargin = bottomMargin
            params.topMargin = topMargin
            fragment.fragmentCameraBinding.zoomSliderGroup.layoutParams = params
        }
        /**
         * Runs for each reported angle while enabled, so measuring and relayout happen on every
         * sensor update.
         */
        override fun onOrientationChanged(orientation: Int) {
            currentOrientation = orientation
            updateUILayoutToOrientation()
        }
    }
    // Recording events arrive here on the main executor. Status events only reach updateUI, while
    // any other event becomes recordingState. On Finalize the zoom slider is hidden and the
    // saved-file lookup starts in a MainScope coroutine.
    private val captureListener = Consumer<VideoRecordEvent>{ event ->
        if (event !is VideoRecordEvent.Status)
            recordingState = event
        updateUI(event)
        if (event is VideoRecordEvent.Finalize) {
            fragmentCameraBinding.zoomSliderGroup.alpha = 0f
            MainScope().async {
                onRecordingFinalized(this@BlurVideoCameraFragment, event)
            }
        }
    }

    // Registered while the fragment is constructed, because the Activity Result API needs
    // registration before the fragment starts. Only keys in PERMISSIONS_REQUIRED count, and any
    // one of them denied makes the request a denial.
    private val activityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions())
        { permissions ->
            // Handle Permission granted/rejected
            var permissionGranted = true
            permissions.entries.forEach {
                if (it.key in PERMISSIONS_REQUIRED && !it.value)
                    permissionGranted = false
            }
            // A denial only shows a toast; the camera setup already started by initializeUI
            // carries on regardless.
            if (!permissionGranted) {
                Toast.makeText(context,
                    "Permission request denied",
                    Toast.LENGTH_LONG).show()
            }
        }
    enum class UiState {
        IDLE,
        RECORDING,
        FINALIZED,
        RECOVERY
    }
    // Lazy because requireContext throws before the fragment is attached; its first use is in
    // startRecording.
    private val mainThreadExecutor by lazy { ContextCompat.getMainExecutor(requireContext()) }
    // Set by bindCameras and flipped by the lens toggle. The analyzer reads it to choose the
    // front-lens branches and the renderer's facing flag.
    internal var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    // Runs after onCreateView, so the binding already exists. It builds the detector and attaches
    // a GLES 2 renderer to the binding's GL surface.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageProcessor = context?.let { FaceDetectorProcessor(it) }
        surfaceView = fragmentCameraBinding.glSurface
        var renderer: GlRenderer? = null
        surfaceView?.let { renderer = GlRenderer(it) }
        surfaceView?.setPreserveEGLContextOnPause(true)
        // GLSurfaceView requires the client version to be set before setRenderer, so this order
        // must stay.
        surfaceView?.setEGLContextClientVersion(2)
        surfaceView?.setRenderer(renderer)
        // The surface draws only when a render is requested, not continuously.
        surfaceView?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        this.renderer = renderer
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) : View {
        // Inflate the layout and set up the camera UI
        _fragmentCameraBinding =
            FragmentBlurCameraVideoLayoutBinding.inflate(inflater, container, false)
        // Permissions are requested and every control wired before the view is returned; the
        // camera bind itself happens later, once the provider future completes.
        initCameraFragment()
        return fragmentCameraBinding.root
    }
    internal lateinit var enumerationDeferred:Deferred<Unit>
    init {
        // whenCreated suspends the probe until the lifecycle reaches CREATED.
        // onCameraProviderReady awaits this Deferred, so binding only runs after the probe ends.
        enumerationDeferred = lifecycleScope.async {
            whenCreated { onCreatedSetup(this@BlurVideoCameraFragment) }
        }
    }

    // Builds a Recorder at the chosen lens's chosen quality and binds it, with a new
    // ImageAnalysis, to the fragment's lifecycle. The bind is posted to the GL surface's queue, so
    // imageAnalyzerX reads the surface size only when that posted task runs. Nothing is bound
    // while surfaceView is null.
    internal suspend fun bindCaptureUsecase() {
        cameraProvider?.unbindAll()

        // create the user required QualitySelector (video resolution): we know this is
        // supported, a valid qualitySelector will be created.
        val quality = cameraCapabilities[cameraIndex].qualities[qualityIndex]
        val qualitySelector = QualitySelector.from(quality)

        val recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
        videoCapture = VideoCapture.withOutput(recorder)
        val cameraSelector = getCameraSelector(cameraIndex)

        cameraProvider?.unbindAll()
        surfaceView?.post {
            imageAnalyzer = imageAnalyzerX()
            // Binds to the fragment's lifecycle, not the view's. The imageAnalyzer it binds was
            // assigned on the line above.
            currentCamera = cameraProvider?.bindToLifecycle(this, cameraSelector, videoCapture, imageAnalyzer!!)
            enableUI(true)
        }
        // This call runs before the posted bind, so its flash check still sees the previous
        // currentCamera; the posted call repeats it with the new one.
        enableUI(true)
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun aspectRatio(width: Int, height: Int): Int {
        // Picks whichever of 4:3 and 16:9 is nearer the long-to-short ratio, with ties going to
        // 4:3. For 1080x2340, 2.17 is 0.39 from 16:9 and 0.83 from 4:3, so the result is
        // RATIO_16_9.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }
    private var imageAnalyzer: ImageAnalysis? = null
    @SuppressLint("UnsafeOptInUsageError")
    private fun imageAnalyzerX(): ImageAnalysis {
        val metrics = context?.resources?.displayMetrics
        metrics?.let { aspectRatio(it.widthPixels, metrics.heightPixels) }
        // Rotation of the display showing the surface, or 0 when the surface is not on a display.
        val rotation = fragmentCameraBinding.glSurface.display?.rotation?:0
        // Half the surface size plus 25 px each way, so a 1080x1920 surface asks for 565x985.
        // CameraX treats this as a target and may choose a nearby supported size.
        var imageWidth = fragmentCameraBinding.glSurface.width/2+25
        var imageHeight = fragmentCameraBinding.glSurface.height/2+25
        val imageProcessResolution = Size(imageWidth, imageHeight)

        return ImageAnalysis.Builder()
            .setTargetResolution(imageProcessResolution)
            .setTargetRotation(rotation)
            .build()
            .apply {

                // For each frame, the image is turned upright by the reported rotation, halved,
                // and drawn with the current masks. When no detection is pending, a copy quartered
                // again is also sent to the detector.
                setAnalyzer(executor) { imageProxy ->
                    val isFacingCamera = lensFacing == CameraSelector.LENS_FACING_FRONT
                    // Rotate the frame upright by the rotation CameraX reports for it.
                    val rotationDegrees = imageProxy.imageInfo.rotationDegrees
                    val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
                    // No bitmap is made when the proxy has no image; that frame is then skipped,
                    // but it is still closed below.
                    val bitmap = imageProxy.image?.toBitmap()?.let {
                        val bmp = Bitmap.createBitmap(
                            it,
                            0,
                            0,
                            it.width,
                            it.height,
                            matrix,
                            true
                        )
                        // Halves each side of the rotated copy, so the result keeps the
                        // dimensions it has after the rotation.
                        Bitmap.createScaledBitmap(bmp, bmp.width/2, bmp.height/2, true)
                    }
                    // Closed before drawing and detection, as soon as the bitmap copy exists, so
                    // CameraX can deliver the next frame.
                    imageProxy.close()
                    val targetPreviewSize =
                        surfaceView?.let { Size(it.width, it.height) }
                    bitmap?.let {
                        // Masks come from the latest finished detection, which may be several
                        // frames older than this bitmap.
                        renderer?.analyzeBitmap(it, lastMasks, targetPreviewSize, isFacingCamera)
                        if(!isFaceDetectProcessing) {
                            try {
                                 isFaceDetectProcessing = true

                                // A quarter of the drawn bitmap on each side, for example 480x640
                                // becomes 120x160; FaceBoundsLambda multiplies boxes by 4 to
                                // return to the drawn size.
                                var b = Bitmap.createScaledBitmap(it, it.width / 4, it.height / 4, true)

                               // Only the listener's ROTATION_90 and ROTATION_270 change the
                               // detection copy; ROTATION_0, ROTATION_180 or a missing listener
                               // send it unchanged. A horizontal mirror is added in two cases
                               // only: front lens at ROTATION_90 and back lens at ROTATION_270.
                               if(isFacingCamera) {
                                    if (orientationListener?.rotation == Surface.ROTATION_90) {
                                        val mat = Matrix()
                                        mat.postRotate(-rotationDegrees.toFloat())
                                        mat.postScale(-1f, 1f)
                                        b = Bitmap.createBitmap(b, 0, 0, b.width, b.height, mat, true)
                                    } else if (orientationListener?.rotation == Surface.ROTATION_270) {
                                        val mat = Matrix()
                                        mat.postRotate(-90f)
                                        b = Bitmap.createBitmap(b, 0, 0, b.width, b.height, mat, true)
                                    }
                                } else {
                                    if (orientationListener?.rotation == Surface.ROTATION_270) {
                                        val mat = Matrix()
                                        mat.postRotate(90f)
                                        mat.postScale(-1f, 1f)
                                        b = Bitmap.createBitmap(b, 0, 0, b.width, b.height, mat, true)
                                    } else if (orientationListener?.rotation == Surface.ROTATION_90) {
                                        val mat = Matrix()
                                        mat.postRotate(-90f)
                                        b = Bitmap.createBitmap(b, 0, 0, b.width, b.height, mat, true)
                                    }
                               }

                                // Detection reports back asynchronously through onFacesDetected,
                                // which passes b so boxes can be mapped using its height.
                                imageProcessor?.processImageBitmap(bitmap = b) {
                                    onFacesDetected(isFacingCamera, b, it)
                                }
                            } catch (e : MlKitException) {
                                Log.e(TAG, "Failed to process image. Error: " + e.localizedMessage)
                                Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                                // Only an MlKitException thrown while submitting resets the flag
                                // here; any other exception leaves the analyzer callback.
                                isFaceDetectProcessing = false
                            }
                        }
                    }
                }
            }
    }

    // With true, flash follows whether currentCamera has a flash unit and is left untouched while
    // there is no camera, and the lens toggle is enabled only with two or more probed lenses. With
    // false, only the toggle is disabled. Either way the record button is enabled whenever at
    // least one lens was probed.
    private fun enableUI(enable: Boolean) {
        if (enable) {
          currentCamera?.let { fragmentCameraBinding.toggleFlash.isEnabled = it.cameraInfo.hasFlashUnit() }
          fragmentCameraBinding.toggleFrontRare.isEnabled = (cameraCapabilities.size > 1)
        }
        else {
          fragmentCameraBinding.toggleFrontRare.isEnabled = false
        }
        fragmentCameraBinding.video.isEnabled = (cameraCapabilities.size > 0)
     }

    private fun resetUIandState(reason: String) {
        enableUI(true)
        cameraIndex = 0
        qualitySelectorIndex = 0
        audioEnabled = true
    }

    // Restarts a 5 s countdown that fades the zoom slider out, so the slider hides 5 s after the
    // last zoom change; the 1 s ticks do nothing.
    private fun scheduleZoomHideTimer() {
        zoomHideTimer?.cancel()
        zoomHideTimer = object : CountDownTimer(5000, 1000){
            override fun onFinish() {
                fragmentCameraBinding.zoomSliderGroup.alpha = 0f
            }

            override fun onTick(millisUntilFinished: Long) {

            }

        }
        zoomHideTimer?.start()
    }
    // Makes the application's main activity fullscreen, hides its action bar, and paints its
    // toolbar and app bar black; showFab undoes this. It needs an attached context.
    fun hideFab() {
        TweekabooApp.getInstance().mainActivity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN //<- hide status bar

        TweekabooApp.getInstance().mainActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        TweekabooApp.getInstance().mainActivity.supportActionBar?.hide() //<- hide action bar
        TweekabooApp.getInstance().mainActivity.findViewById<View>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
        TweekabooApp.getInstance().mainActivity.findViewById<View>(R.id.app_bar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
    }
    // Wires every control, the task list and the timers, then starts the asynchronous camera
    // provider fetch; it runs once per onCreateView.
    private fun initializeUI() {
        fragmentCameraBinding.video.apply {
            isActivated = false
            qualityIndex = DEFAULT_QUALITY_IDX

            setOnClickListener {
                // A non-null, non-Finalize recordingState means a recording is in progress. A
                // click then only stops the held Recording and resets the timers. Until the
                // Finalize event arrives, later clicks do nothing, because recordingState is still
                // not Finalize. Otherwise the click starts a new recording.
                if (recordingState != null && recordingState !is VideoRecordEvent.Finalize) {
                    if (activeRecording != null && recordingState !is VideoRecordEvent.Finalize) {
                        activeRecording?.apply {
                            stop()
                            activeRecording = null
                            fragmentCameraBinding.video.isActivated = false
                            fragmentCameraBinding.cameraTimer.stopReset()
                            fragmentCameraBinding.horizontalRightCameraTimer.stopReset()
                            fragmentCameraBinding.horizontalLeftCameraTimer.stopReset()
                            fragmentCameraBinding.cameraTimer.setTextColor(context.getColor(R.color.white))
                        }
                    }
                    return@setOnClickListener
                }

                // The lens toggle stays disabled from here until something calls enableUI(true)
                // again.
                enableUI(false)
                startRecording()
                fragmentCameraBinding.video.isActivated = true
            }
            // ensure the capture button functions is disabled until everything is initialized
            isEnabled = false
        }

        // Advances cameraIndex round-robin, 0 to 1 to 0 with two lenses, and flips lensFacing on
        // its own. The two stay in step only while cameraCapabilities holds back then front.
        fragmentCameraBinding.toggleFrontRare.setOnClickListener{
            // change the capturer data
            cameraIndex = (cameraIndex + 1) % cameraCapabilities.size
            qualitySelectorIndex = 0
            lensFacing = if (lensFacing != CameraSelector.LENS_FACING_FRONT) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }
            enableUI(false)
            // The torch icon is reset to off before onCameraSwitched rebinds the new lens.
            fragmentCameraBinding.toggleFlash.setImageResource(R.drawable.ic_flash_off_icon_24dp)
            viewLifecycleOwner.lifecycleScope.launch {
                onCameraSwitched(this@BlurVideoCameraFragment)
            }
        }

        fragmentCameraBinding.toggleFlash.setOnClickListener {
            currentCamera?.let {
                if (it.cameraInfo.hasFlashUnit()) {
                    // The icon follows the requested torch state, read from the torch LiveData's
                    // current value, not from when the change takes effect.
                    if (it.cameraInfo.torchState.getValue() == androidx.camera.core.TorchState.ON) {
                        it.cameraControl.enableTorch(false)
                        fragmentCameraBinding.toggleFlash.setImageResource(R.drawable.ic_flash_off_icon_24dp)
                    } else {
                        fragmentCameraBinding.toggleFlash.setImageResource(R.drawable.ic_flash_on_icon_24dp)
                        it.cameraControl.enableTorch(true)
                    }
                }
            }
        }

        // Tap sets exposure compensation index 0 and long press sets index 1; each handler returns
        // null.
        fragmentCameraBinding.gesturesLongPress.gesturesTapHandler = {
            currentCamera?.cameraControl?.setExposureCompensationIndex(DEFAULT_ASPECT_RATIO-1)
            null
        }
        fragmentCameraBinding.gesturesLongPress.gesturesLongPressHandler = {
            currentCamera?.cameraControl?.setExposureCompensationIndex(DEFAULT_ASPECT_RATIO);
            null
        }
        // A null pinch scale is ignored.
        fragmentCameraBinding.gesturesLongPress.gesturesScaleHandler = {
            it?.let {
                setupZoomScale(it)
            }
            null
        }
        // The zoom buttons step an integer counter in 0..9 by 1, and each new value goes to
        // setupZoomValue.
        counterHandler = CounterHandler.Builder()
            .incrementalView(fragmentCameraBinding.zoomInButton)
            .decrementalView(fragmentCameraBinding.zoomOutButton)
            .minRange(0)
            .maxRange(9)
            .counterDelay(10)
            .counterStep(1)
            .listener(object : CounterHandler.CounterListener {
                override fun onIncrement(
                    view: View,
                    number: Long
                ) {
                    setupZoomValue(number.toFloat())
                }

                override fun onDecrement(
                    view: View,
                    number: Long
                ) {
                    setupZoomValue(number.toFloat())
                }

            })
            .build()
        // The counter starts at 0 while zoomScale starts at 1; they first agree after a zoom
        // change.
        counterHandler?.setupNumber(0)

        // Enabled here and disabled while recording, so overlay layout and rotation freeze until
        // notifyVideoShown turns it back on.
        orientationListener = OrientationListener(requireActivity(),this)
        orientationListener?.enable()

        // The task list child is given the website URL from preferences and the shouldHideWebView
        // flag.
        val sharedPreferenceManager = TweekabooApp.getInstance().sharedPreferencesManager
        val url = sharedPreferenceManager.getOpcoWebsiteUrl(requireActivity())
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putBoolean("shouldHideWebView", true)

        val nativePopupFragment = NativeTaskListPopupFragment()
        nativePopupFragment.arguments = bundle

        val fragmentManager: FragmentManager = this.childFragmentManager
        fragmentManager
            .beginTransaction()
            .replace(R.id.task_list_fragment, nativePopupFragment)
            .commit()
        // Runs the commit now, so the child fragment is already added when its callback is
        // attached below.
        fragmentManager.executePendingTransactions()
        // Closing the list shows the portrait button, and the layout pass then swaps in a
        // landscape button if the current band uses one.
        nativePopupFragment.callBackHandler = object : NativeTaskListPopupFragment.NativePopupCallBack{
            override fun closeCallBack() {
                fragmentCameraBinding.taskListFragmentContainer.visibility = View.GONE
                fragmentCameraBinding.viewTaskList.visibility = View.VISIBLE
                orientationListener?.updateUILayoutToOrientation()
            }
        }
        // All three task-list buttons open the list the same way. The layout pass then hides every
        // task-list button, which holds in each of the four bands when the list is visible.
        fragmentCameraBinding.viewTaskList.setOnClickListener {
            fragmentCameraBinding.taskListFragmentContainer.visibility = View.VISIBLE
            fragmentCameraBinding.viewTaskList.visibility = View.GONE
            orientationListener?.updateUILayoutToOrientation()
        }

        fragmentCameraBinding.viewTaskListHorizontalLeft.setOnClickListener {
            fragmentCameraBinding.taskListFragmentContainer.visibility = View.VISIBLE
            fragmentCameraBinding.viewTaskList.visibility = View.GONE
            orientationListener?.updateUILayoutToOrientation()
        }
        fragmentCameraBinding.viewTaskListHorizontalRight.setOnClickListener {
            fragmentCameraBinding.taskListFragmentContainer.visibility = View.VISIBLE
            fragmentCameraBinding.viewTaskList.visibility = View.GONE
            orientationListener?.updateUILayoutToOrientation()
        }

        // The preference value is multiplied by 1000 to compare with elapsed milliseconds. Going
        // past the maximum only turns the timers red; nothing here stops the recording.
        val videoMaxLength = SharedPreferencesManager.instance().getVideoMaxLength(TweekabooApp.getContext()) * 1000
        val listener = Chronometer.OnChronometerTickListener {
            if (SystemClock.elapsedRealtime() - it.base > videoMaxLength)
                context?.let { it1 -> it.setTextColor(it1.getColor(R.color.error_red)) }
        }
        fragmentCameraBinding.cameraTimer.onChronometerTickListener = listener
        fragmentCameraBinding.horizontalLeftCameraTimer.onChronometerTickListener = listener
        fragmentCameraBinding.horizontalRightCameraTimer.onChronometerTickListener = listener

        // The duration is formatted as minutes and seconds. 90000 ms shows as 01:30, and
        // 3600000 as 60:00.
        val maxVideoTimeStr = String.format(Locale.US, "%02d:%02d", videoMaxLength / 60000, (videoMaxLength / 1000) % 60)
        // Chronometer fills %s with the elapsed time, giving text such as 00:12 / 01:30.
        val format = "%s / $maxVideoTimeStr"
        fragmentCameraBinding.cameraTimer.format = format
        fragmentCameraBinding.horizontalLeftCameraTimer.format = format
        fragmentCameraBinding.horizontalRightCameraTimer.format = format

        hideFab()
        // The future completes on the main executor. The bind coroutine runs in the view lifecycle
        // scope and first waits for the lens probe.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener(
            {
                cameraProvider = cameraProviderFuture.get()
                viewLifecycleOwner.lifecycleScope.launch {
                    onCameraProviderReady(this@BlurVideoCameraFragment)
                }
            },
            ContextCompat.getMainExecutor(requireContext()))
    }

    // Clears the system UI flags, shows the action bar and repaints the toolbar and app bar with
    // the background color.
    fun showFab() {
        TweekabooApp.getInstance().mainActivity.window.decorView.systemUiVisibility = 0

        TweekabooApp.getInstance().mainActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        TweekabooApp.getInstance().mainActivity.supportActionBar?.show()
        TweekabooApp.getInstance().mainActivity.findViewById<View>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.background))
        TweekabooApp.getInstance().mainActivity.findViewById<View>(R.id.app_bar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.background))
    }
    // Hides the host chrome each time the screen returns. startFromZero then stopReset run on the
    // two landscape timers only; the portrait timer is not touched here.
    override fun onResume() {
        super.onResume()
        hideFab()
        fragmentCameraBinding.zoomSliderGroup.alpha = 0f
        fragmentCameraBinding.horizontalLeftCameraTimer.startFromZero()
        fragmentCameraBinding.horizontalRightCameraTimer.startFromZero()
        fragmentCameraBinding.horizontalLeftCameraTimer.stopReset()
        fragmentCameraBinding.horizontalRightCameraTimer.stopReset()
    }
    // Restores the host chrome and hides the zoom slider whenever the screen leaves the
    // foreground.
    override fun onPause() {
        super.onPause()
        showFab()
        fragmentCameraBinding.zoomSliderGroup.alpha = 0f
    }
    // Stops sensor callbacks before the view goes, since each callback reads and changes the
    // binding's views.
    override fun onDestroyView() {
        orientationListener?.disable()
        super.onDestroyView()
    }
    fun setupZoomValue(zoomValue: Float) {
        Log.e("CameraX",zoomValue.toString())
        currentCamera?.let {
            zoomScale = zoomValue
            // Counter 0..9 maps to zoom ratio 1x..4x, so 6 gives 3x. While currentCamera is null
            // nothing here changes, but the hide timer still restarts.
            it.cameraControl.setZoomRatio((zoomScale/3)+1)
            fragmentCameraBinding.zoomSlider.maxZoomValue = 32f
            // Slider value is (zoom - 1) * 4 on a scale of 32, so 9 gives 32 and 6 gives 20.
            fragmentCameraBinding.zoomSlider.scaleValue = ((zoomScale.toDouble()-1)*4).toFloat()
            fragmentCameraBinding.zoomSliderGroup.alpha = 1f
        }
        scheduleZoomHideTimer()
    }
    fun setupZoomScale(scale: Float) {
        // Pinch scale multiplies the current zoomScale, taken as at least 1 when zooming in, and is
        // clamped to the counter's 0..9 range.
        // For example, zoomScale 4 with a 1.5 pinch gives 6. The counter receives the truncated
        // value, while the camera gets the fractional one.
        var f = min(max((scale*(if (scale > 1f) max(zoomScale,1f) else zoomScale)),0f),9f)
        counterHandler?.setupNumber(f.toLong())
        setupZoomValue(f)
    }
    // Starts an MP4 recording into the media store, with the rotation frozen and audio only if
    // RECORD_AUDIO is granted at this moment.
    @SuppressLint("MissingPermission")
    private fun startRecording() {
        // Disabling the listener keeps its rotation, and so the overlay and detection turning,
        // fixed for the whole recording.
        orientationListener?.disable()
        fragmentCameraBinding.video.contentDescription = "Stop video recording"

        // The name is FileUtils.getVideoName() followed directly by vid.mp4, and is used as both
        // title and display name.
        val name = FileUtils.getVideoName()+"vid.mp4"
        val contentValues = ContentValues().apply {
            // RELATIVE_PATH exists only from API 29, so older versions save to the collection's
            // default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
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
        // The file takes the last rotation the listener computed; the listener was disabled above,
        // so that value does not change during the recording.
        orientationListener?.let { videoCapture.targetRotation = it.rotation }
        val pendingRecording = videoCapture.output.prepareRecording(
                requireActivity(), mediaStoreOutput)
        audioEnabled =
            ActivityCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED

        if (audioEnabled) {
            pendingRecording.withAudioEnabled()
        }

        // Events reach captureListener on the main executor; all three timers restart together.
        activeRecording = pendingRecording.start(mainThreadExecutor, captureListener)
        fragmentCameraBinding.cameraTimer.startFromZero()
        fragmentCameraBinding.horizontalLeftCameraTimer.startFromZero()
        fragmentCameraBinding.horizontalRightCameraTimer.startFromZero()
    }

    // Looks up the finished recording's file path on the IO dispatcher and, when a row comes back,
    // hands the path on via onVideoFound. The cast means only Finalize events, as captureListener
    // sends, are accepted. The record button is left disabled here.
    internal suspend fun showVideo(event: VideoRecordEvent) {
        fragmentCameraBinding.video.contentDescription = "Start video recording"
        fragmentCameraBinding.cameraTimer.stop()
        fragmentCameraBinding.video.isEnabled = false

        withContext(Dispatchers.IO) {
            val mainActivityContext = TweekabooApp.getInstance().mainActivity
            // This recording's output; one that left no file has an empty URI, which no provider
            // answers. A null cursor counts as zero rows, so nothing is reported.
            val uri = (event as VideoRecordEvent.Finalize).outputResults.outputUri
            val typeColumnName = MediaStore.Video.Media.DATA
            val columns = arrayOf<String>(typeColumnName)
            // Queries the DATA column, which holds the file path for the media store row behind
            // the output URI.
            val cursor = mainActivityContext.contentResolver.query(uri, columns, null, null, null)
            val indexType = cursor?.getColumnIndex(typeColumnName) ?: 0
            val count = cursor?.count ?: 0
            if (0 < count) {
                cursor?.moveToPosition(0)
                val filePath = cursor?.getString(indexType)
                // onVideoFound runs on the lifecycle scope's main dispatcher, because it calls
                // into the main activity.
                lifecycleScope.launch {
                    onVideoFound(this@BlurVideoCameraFragment, filePath)
                }
            }
            cursor?.close()
        }
    }
    /**
     * Request the camera permissions and set up the UI
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun initCameraFragment() {
        // Storage write permission is requested only up to Android 9; later versions save through
        // MediaStore without it.
        activityResultLauncher.launch(if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) PERMISSIONS_REQUIRED else arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        initializeUI()
    }

    @Suppress("DEPRECATION")
    private fun getCameraSelector(idx: Int): CameraSelector {
        if (cameraCapabilities.size == 0) {
            Log.i(TAG, "Error: This device does not have any camera, bailing out")
            requireActivity().finish()
        }
        return (cameraCapabilities[idx % cameraCapabilities.size].camSelector)
    }
    private fun updateUI(event: VideoRecordEvent) {
    }

    /**
     * Takes the faces found in [detectionImage] (the scaled, turned copy sent for detection) and
     * stores their rectangles, scaled back to the analysed frame, as the masks to blur.
     */
    private fun onFacesDetected(isFacingCamera: Boolean, detectionImage: Bitmap, faces: List<Face>) {
        // FaceBoundsLambda takes the bitmap inside a Ref.ObjectRef; it is built and run at once
        // with the detected faces.
        val image = Ref.ObjectRef<Bitmap>()
        image.element = detectionImage
        FaceBoundsLambda(this, isFacingCamera, image).invoke(faces)
    }
}

/** Once the fragment is created: finds the lenses and the qualities each can record. */
private suspend fun onCreatedSetup(fragment: BlurVideoCameraFragment) {
    fragment.bindCameras()
}

/**
 * Once the camera provider is known: waits for the lens probe, then binds recording and
 * analysis.
 */
private suspend fun onCameraProviderReady(fragment: BlurVideoCameraFragment) {
    // await rethrows any exception from the probe, such as no lens at all, and then binding does
    // not run.
    fragment.enumerationDeferred.await()
    fragment.runBindCaptureUsecase()
}

/** After the lens was switched: binds the new lens and shows the torch button if it has one. */
private suspend fun onCameraSwitched(fragment: BlurVideoCameraFragment) {
    fragment.updateFlashToggle()
}

/** After a recording was finalized: looks up the saved video. */
private suspend fun onRecordingFinalized(fragment: BlurVideoCameraFragment, event: VideoRecordEvent) {
    fragment.showCapturedVideo(event)
}

/** Hands the recorded video on, when one was found. */
private fun onVideoFound(fragment: BlurVideoCameraFragment, filePath: String?) {
    // A null path, when the lookup returned no file path, is dropped without any call.
    filePath?.let { fragment.notifyVideoShown(it) }
}
