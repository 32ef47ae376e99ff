/*
 * Shows a live camera feed through a GL renderer that draws detected face boxes over it, and saves
 * the rendered picture as a JPEG. onViewCreated sets up the GLSurfaceView and renderer, wires the
 * controls, then gets the camera provider asynchronously and binds capture and analysis use cases.
 * Each analysis frame is turned upright, halved and handed to the renderer with the latest face
 * boxes. A quarter-size copy goes to face detection, one request at a time, and the boxes it
 * returns are scaled back and stored for later frames. A capture asks the renderer for a bitmap,
 * turns it to match the device orientation, mirrors it for the front lens, writes it to the output
 * directory and opens the result screen.
 */
package com.prinenor.indeemo.screens.photocamera.blurcamera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.concurrent.futures.await
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.example.cameraxbasic.utils.simulateClick
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.databinding.PhotoBlurCameraUiContainerBinding
import com.prinenor.indeemo.interfaces.DismissibleContent
import com.prinenor.indeemo.screens.photocamera.PermissionsFragment
import com.prinenor.indeemo.screens.photocamera.PhotoCameraViewModel
import com.prinenor.indeemo.util.FileUtils
import com.prinenor.indeemo.videorecording.CameraXVideoFragment
import com.prinenor.indeemo.videorecording.CounterHandler
import com.github.quasavik.cameraeffect.util.toBitmap
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.common.MlKitException

import java.io.File
import java.io.FileOutputStream
import java.nio.IntBuffer
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/** Photo camera fragment rendering the camera feed through [GlRenderer] together with detected face masks */
class PhotoBlurCameraFragment : Fragment(), DismissibleContent {

    /**
     * Rebuilt on every bindCameraUseCases after the previous instance is stopped, and stopped
     * again in onDestroyView; null while no context is attached.
     */
    private  var imageProcessor: FaceDetectorProcessor?=null
    /**
     * The analyzer is set on this wrapper around the Play services main-thread executor, so frame
     * handling is dispatched through it.
     */
    private val executor = ScopedExecutor(TaskExecutors.MAIN_THREAD)
    /**
     * Assigned on every bindCameraUseCases; it is a lateinit, so it must not be read before the
     * first bind.
     */
    private lateinit var imageCapture: ImageCapture
    /**
     * Assigned only inside the surfaceView.post block of bindCameraUseCases, after the view has
     * been laid out.
     */
    private lateinit var imageAnalyzer: ImageAnalysis
    /**
     * Null until the first posted bind completes; the torch, exposure and zoom handlers do nothing
     * while it is null.
     */
    private var camera: Camera? = null
    /**
     * Set in the setUpCamera listener; bindCameraUseCases throws while it is still null.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Inflated in onCreateView. Every UI access below goes through safe calls, except the two
     * forced reads in imageAnalyzerX.
     */
    var cameraUiContainerBinding: PhotoBlurCameraUiContainerBinding? = null
    /**
     * Built in updateCameraUi; holds the integer zoom step that the zoom buttons and the pinch
     * handler share.
     */
    private var counterHandler: CounterHandler? = null
    /**
     * Only one hide timer runs at a time; scheduleZoomHideTimer cancels the previous one before
     * starting another.
     */
    private var zoomHideTimer: CountDownTimer? = null

    /** Blocking camera operations are performed using this executor */
    private lateinit var cameraExecutor: ExecutorService

    /** Local broadcast manager used to receive key events from the activity */
    private lateinit var broadcastManager: LocalBroadcastManager
    /**
     * Created in onViewCreated from the glSurface view. It receives every analysed frame and
     * produces the bitmap that the capture saves.
     */
    var renderer: GlRenderer? = null
    /**
     * Zoom step from 0 to 9, turned into a zoom ratio of 1 + step / 3: 0 gives 1x, 3 gives 2x and
     * 9 gives 4x.
     */
    private var zoomScale=1f

    /** Display listener registered while the view exists; display changes currently need no handling. */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // The block is empty, so both branches return Unit and display changes have no effect.
        override fun onDisplayChanged(displayId: Int) = view?.let { view ->

        } ?: Unit
    }
    /**
     * Set to the glSurface view in onViewCreated. The bind and the analyzer run only while it is
     * non-null.
     */
    private var surfaceView: GLSurfaceView?=null

    /**
     * setUpCamera overwrites this default, and the switch button toggles it. The analyzer and the
     * capture read it to decide which frames to mirror.
     */
    var lensFacing = CameraSelector.LENS_FACING_BACK

    /**
     * Obtained at the end of onViewCreated and scoped to this fragment.
     */
    private var viewModel: PhotoCameraViewModel? = null

    /** Data class containing valid camera capabilities for the given camera on this device */
    data class CameraCapability(val camSelector: CameraSelector, val qualities: List<Quality>)

    /** [CameraCapability]s created from all available camera/quality combos */
    val cameraCapabilities = ArrayList<CameraCapability>()

    /**
     * Queries CameraInfo of each available camera and stores its supported FHD quality
     * in cameraCapabilities.
     */
    private val enumerationDeferred = lifecycleScope.async {
        /**
         * Suspends until the fragment's lifecycle reaches at least CREATED, so requireContext and
         * requireActivity are valid below.
         */
        whenCreated {
            val provider = ProcessCameraProvider.getInstance(requireContext()).await()
            // Clears every existing binding, so each selector below is bound on its own.
            provider.unbindAll()
            // Checks the back camera first and then the front one, so entries are added in that
            // order.
            for (camSelector in arrayOf(
                CameraSelector.DEFAULT_BACK_CAMERA,
                CameraSelector.DEFAULT_FRONT_CAMERA
            )) {
                try {
                    // bind only to get the camera.cameraInfo to query capabilities
                    if (provider.hasCamera(camSelector)) {
                        // Binds with no use cases to the activity's lifecycle, only to get a
                        // CameraInfo.
                        val camera = provider.bindToLifecycle(requireActivity(), camSelector)
                        // Only FHD is kept. A camera without FHD still adds an entry with an empty
                        // list, so the list size counts the cameras found.
                        QualitySelector
                            .getSupportedQualities(camera.cameraInfo)
                            .filter { quality ->
                                listOf(Quality.FHD).contains(quality)
                            }.also {
                                cameraCapabilities.add(CameraCapability(camSelector, it))
                            }
                    }
                } catch (exc: java.lang.Exception) {
                    // A failure for one selector is logged and the loop goes on with the next one.
                    Log.e(CameraXVideoFragment.TAG, "Camera Face $camSelector is not supported")
                }
            }
        }
    }

    /** Volume down button receiver used to trigger shutter */
    private val volumeDownReceiver = object : BroadcastReceiver() {
        // Receives the broadcasts registered in onViewCreated for the "key_event_action" action;
        // the key code is read from the "key_event_extra" extra.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra("key_event_extra", KeyEvent.KEYCODE_UNKNOWN)) {
                // When the volume down button is pressed, simulate a shutter button click
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    // Runs the same click listener as a tap on the capture button, including the
                    // flash animation.
                    cameraUiContainerBinding?.cameraCaptureButton?.simulateClick()
                }
            }
        }
    }

    /**
     * Filled in onViewCreated. The capture listener calls getOutputDirectory again rather than
     * reading this field.
     */
    private var outputDirectory: File? = null
    var orientationListener: OrientationListener? = null
    /**
     * Resolved on first use, which is the registration in onViewCreated; the unregistration in
     * onDestroyView uses the same instance.
     */
    private val displayManager by lazy {
        requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Sorts the sensor's degree readings into Surface.ROTATION_* buckets, and leaves dead zones
     * between the buckets.
     */
    class OrientationListener(private val context: Context, private val fragment: PhotoBlurCameraFragment) : OrientationEventListener(context) {
        /**
         * The last raw reading in degrees, which is -1 when the device is flat
         * (ORIENTATION_UNKNOWN).
         */
        private var currentOrientation = 0
        var rotation = 0
        override fun onOrientationChanged(orientation: Int) {
            currentOrientation=orientation
            var rotation = Surface.ROTATION_0
            // For example, 90 gives ROTATION_270, 180 gives ROTATION_180 and 270 gives
            // ROTATION_90. Readings of 0..64, 305..359, the gaps such as 130 and -1 all give
            // ROTATION_0, not the previous bucket.
            if (orientation in 65..305) {
                if (orientation in 146..204) {
                    rotation = Surface.ROTATION_180
                } else if (orientation in 76..124) {
                    rotation = Surface.ROTATION_270
                } else if (orientation in 236..304) {
                    rotation = Surface.ROTATION_90
                }
            }
            // The local variable shadows the property. this.rotation holds one of the
            // Surface.ROTATION_* values 0 to 3, which the capture and analysis code switch on.
            this.rotation=rotation
            updateUILayoutToOrienration()
        }
        private fun updateUILayoutToOrienration() {
        }
    }

    private var windowManager: WindowManager? = null

    /**
     * The tag lookup keeps more than one PermissionsFragment from being added while the permission
     * is still missing.
     */
    override fun onResume() {
        super.onResume()
        // Without the camera permission the camera cannot open: PermissionsFragment asks for it.
        if (!PermissionsFragment.hasPermissions(requireContext()) &&
            childFragmentManager.findFragmentByTag(PermissionsFragment::class.java.name) == null) {
            childFragmentManager.beginTransaction()
                .add(PermissionsFragment(), PermissionsFragment::class.java.name).commit()
        }
        // Matches the showFab call in onPause, so the system UI is hidden only while this fragment
        // is resumed.
        hideFab()
        // Gives the capture button accessibility focus and input focus each time the screen
        // resumes, so a screen reader starts on the shutter.
        cameraUiContainerBinding?.cameraCaptureButton?.apply {


            isFocusable = true
            performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                null
            )
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            requestFocus()

        }
    }

    /**
     * Restores what hideFab changed when the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        showFab()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Undoes the setup done in onViewCreated: it stops the detector, the orientation listener and
     * the executor, and removes both registrations.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        imageProcessor?.stop()
        orientationListener?.disable()
        cameraExecutor.shutdown()

        // Unregister the broadcast receivers and listeners
        broadcastManager.unregisterReceiver(volumeDownReceiver)
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        cameraUiContainerBinding =
            PhotoBlurCameraUiContainerBinding.inflate(inflater, container, false)

        // The binding was assigned on the line above, so the forced read cannot fail here.
        return cameraUiContainerBinding!!.root
    }

    /** Sets up the listeners of the camera UI controls. */
    private fun updateCameraUi() {
        // Set up the camera controls
        cameraUiContainerBinding?.cameraCaptureButton?.setOnClickListener {
            // The capture works on the renderer's output bitmap. The renderer is released right
            // away, before the file is written and navigation starts.
            renderer?.renderBitmap { b ->

                renderer?.release()
                // The name is the output directory, then the time formatted with FILENAME in
                // Locale.US, then "_fixed.jpg".
                val fileName = getOutputDirectory(requireContext()).path + "/" + SimpleDateFormat(
                    FILENAME,
                    Locale.US).format(System.currentTimeMillis())+"_fixed"+PHOTO_EXTENSION
                val resultFile = File(fileName)

                val imageName = resultFile.path
                val matrix = Matrix()
                // Chooses a turn or mirror for the rendered bitmap from the last orientation
                // bucket. A null listener or an unmatched value leaves the matrix as identity.
                when  (orientationListener?.rotation) {
                    Surface.ROTATION_0 -> {
                        // In this branch rotation is 0, so the bitmap is turned by -90 degrees and
                        // then mirrored horizontally.
                        matrix.postRotate(((orientationListener?.rotation ?: 0) - 90).toFloat())
                        matrix.postScale(-1f, 1f)
                    }
                    Surface.ROTATION_90 -> {
                        // Mirrors only, with no turn.
                        matrix.postScale(-1f, 1f)
                    }
                    Surface.ROTATION_180 -> {
                        matrix.postRotate(((orientationListener?.rotation ?: 0) - 90).toFloat())
                    }
                    Surface.ROTATION_270 -> {

                        matrix.postRotate(((orientationListener?.rotation ?: 0) - 180).toFloat())
                        matrix.postScale(-1f, 1f)
                    }
                    else -> {

                    }
                }

                // With filtering on, the matrix is applied to the whole bitmap; for a 90-degree
                // turn the width and height swap.
                val bitmap = Bitmap.createBitmap(b,0, 0,
                    b.width, b.height, matrix, true)
                // Front-lens results get a further horizontal flip about the centre, on top of any
                // mirror already applied by the matrix.
                val result = if (lensFacing == CameraSelector.LENS_FACING_FRONT) flipHorizontally(bitmap) else bitmap

                val fos = FileOutputStream(resultFile)
                // Writes the JPEG at quality 90 straight to the file, then flushes and closes the
                // stream.
                result.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush()
                fos.close()
                // The saved path is passed on so the media store can pick up the new image.
                FileUtils.notifyMediaStore(imageName)
                // Hides the whole camera UI from accessibility while the result screen opens;
                // enableUI sets it back to YES.
                cameraUiContainerBinding?.root?.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS

                // Posted to the UI thread with runOnUiThread, since the renderBitmap callback is
                // not shown to run there.
                TweekabooApp.getInstance().getMainActivity().runOnUiThread {
                    TweekabooApp.getInstance().getMainActivity().navigateToPhotoResult(resultFile.path,true)
                }

            }

            // Display flash animation to indicate that photo was captured
            cameraUiContainerBinding?.root?.postDelayed({
                cameraUiContainerBinding?.root?.foreground = ColorDrawable(Color.WHITE)
                cameraUiContainerBinding?.root?.postDelayed(
                    { cameraUiContainerBinding?.root?.foreground = null },
                    50
                )
            }, 100)
        }

        // Setup for button used to switch cameras
        cameraUiContainerBinding?.cameraSwitchButton?.let {

            // Disable the button until the camera is set up
            it.isEnabled = false

            // Listener for button used to switch cameras. Only called if the button is enabled
            it.setOnClickListener {
                lensFacing = if (CameraSelector.LENS_FACING_FRONT == lensFacing) {
                    CameraSelector.LENS_FACING_BACK
                } else {
                    CameraSelector.LENS_FACING_FRONT
                }
                // The description names the camera that the next tap switches to.
                if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    cameraUiContainerBinding?.cameraSwitchButton?.contentDescription =
                        "Switch to rear camera"
                } else {
                    cameraUiContainerBinding?.cameraSwitchButton?.contentDescription =
                        "Switch to front camera"
                }
                // Re-bind use cases to update selected camera
                enableUI(false)
                // The torch icon is reset to off together with the rebind.
                cameraUiContainerBinding?.lightSwitchButton?.setImageResource(R.drawable.ic_flash_off_icon_24dp)
                // Runs in the view's lifecycle scope, so no rebind is started once the view has
                // been destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    bindCameraUseCases()

                }
            }
        }

        // Listener for button used to toggle the torch
        cameraUiContainerBinding?.lightSwitchButton?.let {
            // Enabled by enableUI(true) only when the bound camera has a flash unit.
            it.isEnabled = false
            it.setOnClickListener {
                // A torchState value that is OFF or null is treated as off, so the tap turns the
                // torch on.
                camera?.let { camera ->
                    if (camera.cameraInfo.torchState.value == TorchState.ON) {
                        camera.cameraControl.enableTorch(false)
                        cameraUiContainerBinding?.lightSwitchButton?.setImageResource(R.drawable.ic_flash_off_icon_24dp)
                    } else {
                        cameraUiContainerBinding?.lightSwitchButton?.setImageResource(R.drawable.ic_flash_on_icon_24dp)
                        camera.cameraControl.enableTorch(true)
                    }
                }
            }
        }

        // A tap sets exposure compensation back to index 0, and a long press (next handler) sets
        // index 1. Both do nothing before a camera is bound.
        cameraUiContainerBinding?.gesturesLongPress?.gesturesTapHandler = {
            camera?.let { camera ->
                camera.cameraControl.setExposureCompensationIndex(0)
            }
            null
        }
        cameraUiContainerBinding?.gesturesLongPress?.gesturesLongPressHandler = {
            camera?.let { camera ->
                camera.cameraControl.setExposureCompensationIndex(1)
            }
            null
        }
        // A null scale delta is ignored; any other delta goes through setupZoomScale, which keeps
        // the counter in step.
        cameraUiContainerBinding?.gesturesLongPress?.gesturesScaleHandler = {
            it?.let {scaleDelta ->
                setupZoomScale(scaleDelta)
            }
            null
        }

        // The zoom in and zoom out buttons drive a counter from 0 to 9 in steps of 1. Every
        // change, in either direction, goes to setupZoomValue.
        counterHandler = CounterHandler.Builder()
            .incrementalView(cameraUiContainerBinding?.zoomInButton)
            .decrementalView(cameraUiContainerBinding?.zoomOutButton)
            .minRange(0L)
            .maxRange(9L)
            .counterDelay(10)
            .counterStep(1L)
            .listener( object : CounterHandler.CounterListener{
                override fun onIncrement(view: View, number: Long) {
                    setupZoomValue(number.toFloat())
                }

                override fun onDecrement(view: View, number: Long) {
                    setupZoomValue(number.toFloat())
                }
            }).build()
        counterHandler?.setupNumber(0L)
    }

    /**
     * When enabling, the torch button follows the flash unit of the bound camera, and the switch
     * button needs at least two capability entries. Disabling touches only the switch button.
     */
    private fun enableUI(enable: Boolean) {
        if (enable) {
            camera?.let { camera ->
                cameraUiContainerBinding?.lightSwitchButton?.let { lightSwitchButton ->
                    // Keep the button disabled if there is no flash unit
                    lightSwitchButton.isEnabled = camera.cameraInfo.hasFlashUnit()
                }
            }

            // cameraCapabilities is filled by enumerationDeferred; while it holds fewer than two
            // entries the button stays disabled.
            cameraUiContainerBinding?.cameraSwitchButton?.isEnabled = cameraCapabilities.size > 1
        } else {
            cameraUiContainerBinding?.cameraSwitchButton?.isEnabled = false

        }

        // Both branches set accessibility back to YES, which undoes the NO_HIDE_DESCENDANTS set
        // during a capture.
        cameraUiContainerBinding?.root?.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * Rebinds the camera use cases and refreshes the camera switch button
     * when the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Enable or disable switching between cameras
        bindCameraUseCases()
        updateCameraSwitchButton()
    }
    /**
     * Writes View.VISIBLE (0) into the decor view's system UI flags, which clears the flags that
     * hideFab set. The support action bar is not shown again here.
     */
    private fun showFab() {
        TweekabooApp.getInstance().getMainActivity().window.apply {
            decorView.apply {
                systemUiVisibility = View.VISIBLE
            }
        }

    }

    /**
     * Writes View.INVISIBLE into the decor view's system UI flags and hides the main activity's
     * support action bar.
     */
    private fun hideFab() {
        TweekabooApp.getInstance().getMainActivity().window.apply {
            decorView.apply {
                systemUiVisibility = View.INVISIBLE
            }
        }

        val supportActionBar = TweekabooApp.getInstance().getMainActivity().supportActionBar
        supportActionBar?.hide()
    }

    /**
     * The order matters: the GL surface and renderer exist before updateCameraUi and setUpCamera,
     * and the UI listeners are in place before the first bind enables the buttons.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()

        // The receiver registered below is removed again in onDestroyView.
        broadcastManager = LocalBroadcastManager.getInstance(view.context)

        // Set up the intent filter that will receive events from our main activity
        val filter = IntentFilter().apply {
            addAction("key_event_action")
        }
        broadcastManager.registerReceiver(volumeDownReceiver, filter)

        displayManager.registerDisplayListener(displayListener, null)

        //Initialize WindowManager to retrieve display metrics
        windowManager = requireActivity().windowManager

        // Determine the output directory
        outputDirectory = getOutputDirectory(requireContext())

        surfaceView = cameraUiContainerBinding?.glSurface
        // Null when the binding has no view, in which case analysed frames are not rendered and a
        // capture does nothing.
        renderer = surfaceView?.let { GlRenderer(it) }
        // The EGL context options must be set before setRenderer, and the render mode only after
        // it, as GLSurfaceView requires.
        surfaceView?.setPreserveEGLContextOnPause(true)
        surfaceView?.setEGLContextClientVersion(2)
        surfaceView?.setRenderer(renderer)
        // In this mode a frame is drawn only when a render is requested, not continuously.
        surfaceView?.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
        // Runs before setUpCamera, so the switch and torch buttons start disabled until the first
        // bind finishes.
        updateCameraUi()
        setUpCamera()

        hideFab()
        // Starts reporting orientation buckets, which the analyzer and the capture read through
        // orientationListener.rotation.
        orientationListener = OrientationListener(requireContext(),this);
        orientationListener?.enable();

        viewModel = ViewModelProvider(this).get(PhotoCameraViewModel::class.java)
    }


    /** Initialize CameraX, and prepare to bind the camera use cases  */
    private fun setUpCamera() {
        // The listener runs on the main executor once the provider is ready, and only then can the
        // use cases be bound.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener({
            // CameraProvider
            cameraProvider = cameraProviderFuture.get()

            // Select lensFacing depending on the available cameras
            lensFacing = when {
                // The back lens is preferred. With neither lens present the listener throws, and
                // nothing is bound.
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }
            // Enable or disable switching between cameras
            updateCameraSwitchButton()


            // Build and bind the camera use cases
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(requireContext()))

    }


    /**
     * Builds the analysis use case that passes each frame to the renderer and runs
     * face detection on a downscaled, orientation-corrected copy.
     */
    private fun imageAnalyzerX() : ImageAnalysis {
        // Get screen metrics used to setup camera for full screen resolution
        val metrics = this.context?.getResources()?.getDisplayMetrics()

        val screenAspectRatio = metrics?.let { aspectRatio(it.widthPixels, it.heightPixels) }

        // ImageAnalysis
        val rotation = cameraUiContainerBinding?.glSurface?.display?.rotation ?: Surface.ROTATION_0
        val width  = cameraUiContainerBinding!!.glSurface.width/2+25
        val height = cameraUiContainerBinding!!.glSurface.height/2+25

        val sizeForControl = Size(width ,height)
        // Requests 16:9 and the display rotation at the time it is built; a later rotation is
        // picked up only through a rebind.
        val imageAnalyzer = ImageAnalysis.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .build()

        // Each frame goes to the renderer with the latest face boxes. Face detection runs on a
        // smaller copy while no other detection is in flight.
        imageAnalyzer.setAnalyzer(executor) { image->
            val isFrontCamera: Boolean = lensFacing == CameraSelector.LENS_FACING_FRONT
            // Degrees needed to turn this frame upright, applied by the matrix below before the
            // frame is halved.
            val rotationDegrees = image.imageInfo.rotationDegrees
            val matrix = Matrix();

            matrix.postRotate(rotationDegrees.toFloat())

            // Null when the frame carries no image; then nothing is rendered or detected for this
            // frame.
            val result  = image.image?.toBitmap()?.let { bitmap->
                val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                // Halves each side of the rotated frame, so it keeps its aspect. A 640x480 frame
                // at 90 degrees becomes 480x640, then 240x320.
                Bitmap.createScaledBitmap(rotatedBitmap,  (rotatedBitmap.width)/2, (rotatedBitmap.height)/2, true )
            }
             // Closed right after the bitmap copy, so CameraX can deliver the next frame while
             // this one is still being processed.
             image.close()

            // Size(1,1) whenever the surface view exists, and null otherwise.
            val renderSize = surfaceView?.let{
                Size(1,1)
            }

                if(result!=null) {
                 // The boxes passed here may come from an earlier frame, since detection finishes
                 // asynchronously.
                 renderer?.analyzeBitmap(result, lastMasks, renderSize, isFrontCamera)
                    // Only one detection runs at a time. Frames that arrive meanwhile are rendered
                    // with the older boxes but are not detected.
                    if (!isFaceDetectProcessing) {

                        try {

                            isFaceDetectProcessing = true
                            // A further halving, so the detection image is a quarter of the frame
                            // on each side: a 480x640 frame gives 240x320 here.
                            var scaledBitmap = Bitmap.createScaledBitmap(
                                result,
                                (result.width) / 2,
                                (result.height) / 2,
                                true
                            );

                            // Turns the detection image again for the 90 and 270 buckets. For
                            // ROTATION_0, ROTATION_180 or a null listener it is left as it is.
                            if (isFrontCamera) {
                                when (orientationListener?.rotation) {
                                    Surface.ROTATION_0 -> {

                                    }
                                    Surface.ROTATION_90 -> {
                                        val matrix = Matrix()
                                        // Undoes the frame's rotation and then mirrors, for the
                                        // front lens held at ROTATION_90.
                                        matrix.postRotate(-rotationDegrees.toFloat())
                                        matrix.postScale(-1.0f, 1.0f)

                                        scaledBitmap = Bitmap.createBitmap(
                                            scaledBitmap,
                                            0,
                                            0,
                                            scaledBitmap.width,
                                            scaledBitmap.height,
                                            matrix,
                                            true
                                        )
                                    }
                                    Surface.ROTATION_180 -> {
                                    }
                                    Surface.ROTATION_270 -> {
                                        val matrix = Matrix()
                                        // Turns the image by -90 degrees for the front lens at
                                        // ROTATION_270, with no mirror.
                                        matrix.postRotate(-90f)
                                        scaledBitmap = Bitmap.createBitmap(
                                            scaledBitmap,
                                            0,
                                            0,
                                            scaledBitmap.width,
                                            scaledBitmap.height,
                                            matrix,
                                            true
                                        )
                                    }
                                    else -> {

                                    }
                                }


                            } else {
                                when (orientationListener?.rotation) {
                                    Surface.ROTATION_0 -> {

                                    }
                                    Surface.ROTATION_90 -> {
                                        val matrix = Matrix()
                                        // For the back lens at ROTATION_90, turns -90 degrees, so
                                        // a 240x320 image becomes 320x240.
                                        matrix.postRotate(-90f)
                                        scaledBitmap = Bitmap.createBitmap(
                                            scaledBitmap,
                                            0,
                                            0,
                                            scaledBitmap.width,
                                            scaledBitmap.height,
                                            matrix,
                                            true
                                        )
                                    }
                                    Surface.ROTATION_180 -> {
                                    }
                                    Surface.ROTATION_270 -> {
                                        val matrix = Matrix()
                                        // For the back lens at ROTATION_270, turns 90 degrees and
                                        // mirrors.
                                        matrix.postRotate(90f)
                                        matrix.postScale(-1.0f, 1.0f)
                                        scaledBitmap = Bitmap.createBitmap(
                                            scaledBitmap,
                                            0,
                                            0,
                                            scaledBitmap.width,
                                            scaledBitmap.height,
                                            matrix,
                                            true
                                        )
                                    }
                                    else -> {

                                    }
                                }
                            }

                            // The callback runs once detection finishes and reads scaledBitmap as
                            // it stands after the turn above.
                            imageProcessor?.processImageBitmap(scaledBitmap) { faces ->
                                lastMask = faces.firstOrNull()?.boundingBox;
                                // Map the face boxes of the half-size detection image back to the analysed frame
                                lastMasks = faces.map { face ->
                                    var resultRect = Rect()
                                    // A null rotation matches no branch and leaves the empty
                                    // Rect() for that face.
                                    when (orientationListener?.rotation) {
                                        Surface.ROTATION_0, Surface.ROTATION_180 -> {
                                            // The detection image was not turned in these buckets,
                                            // so only the scale is doubled.
                                            resultRect = Rect(
                                                face.boundingBox.left * 2,
                                                face.boundingBox.top * 2,
                                                face.boundingBox.right * 2,
                                                face.boundingBox.bottom * 2
                                            )
                                        }
                                        // The 90 and 270 cases swap the axes. The back lens here,
                                        // and the front lens at 270, also mirror x across twice
                                        // the detection image's height.
                                        Surface.ROTATION_90 -> {
                                            resultRect = if (isFrontCamera)
                                                Rect(
                                                    face.boundingBox.top * 2,
                                                    face.boundingBox.left * 2,
                                                    face.boundingBox.bottom * 2,
                                                    face.boundingBox.right * 2
                                                )
                                            else
                                                Rect(
                                                    scaledBitmap.height * 2 - face.boundingBox.bottom * 2,
                                                    face.boundingBox.left * 2,
                                                    scaledBitmap.height * 2 - face.boundingBox.top * 2,
                                                    face.boundingBox.right * 2
                                                )
                                        }
                                        Surface.ROTATION_270 -> {
                                            resultRect = if (isFrontCamera)
                                                Rect(
                                                    scaledBitmap.height * 2 - face.boundingBox.bottom * 2,
                                                    face.boundingBox.left * 2,
                                                    scaledBitmap.height * 2 - face.boundingBox.top * 2,
                                                    face.boundingBox.right * 2
                                                )
                                            else
                                                Rect(
                                                    face.boundingBox.top * 2,
                                                    face.boundingBox.left * 2,
                                                    face.boundingBox.bottom * 2,
                                                    face.boundingBox.right * 2
                                                )
                                        }
                                    }

                                    resultRect
                                }.toTypedArray()

                                TweekabooApp.getInstance().getMainActivity()

                                // Lets the next frame start a detection, but only once this
                                // callback has run.
                                isFaceDetectProcessing = false
                            }

                        } catch (e: MlKitException) {
                            Log.e(TAG, "Failed to process image. Error: " + e.localizedMessage)
                            Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                            isFaceDetectProcessing = false

                        }
                    }
                }

        }


        return imageAnalyzer
    }


    /**
     * Binds the image capture and image analysis use cases of the selected lens
     * to the lifecycle of this fragment.
     */
    fun bindCameraUseCases() {

        // Get screen metrics used to setup camera for full screen resolution
        val metrics = this.context?.getResources()?.getDisplayMetrics()

        val screenAspectRatio = metrics?.let { aspectRatio(it.widthPixels, it.heightPixels) }

        // CameraProvider
        val cameraProvider =
            cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

        // CameraSelector
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        // Falls back to ROTATION_0 while the surface is not attached to a display.
        val rotation = cameraUiContainerBinding?.glSurface?.display?.rotation ?: Surface.ROTATION_0

        // Unbind use cases before rebinding
        cameraProvider.unbindAll()
        // The old detector is stopped before a new one is created, so no older detector is still
        // running after the rebind.
        imageProcessor?.stop()
        // The stopped detector drops its pending callback, which would have cleared this flag.
        isFaceDetectProcessing = false
        // Null when the fragment has no context; then frames are still rendered but no faces are
        // detected.
        imageProcessor =
            this.context?.let {
                FaceDetectorProcessor(it)
            }
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            // We request aspect ratio but no resolution to match preview config, but letting
            // CameraX optimize for whatever specific resolution best fits our use cases
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .build()
        // Posted so that the analyzer is built after layout. If the surface view is null, nothing
        // is bound after the unbindAll above.
        surfaceView?.post {
            imageAnalyzer = imageAnalyzerX()

            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                imageCapture,  imageAnalyzer
            )
            // Runs after camera is set, so the torch button can check the new camera's flash unit.
            enableUI(true)
        }
    }

    /**
     * Hides the zoom controls 5 seconds after the last zoom change, cancelling a previously
     * scheduled hide.
     */
    private fun scheduleZoomHideTimer() {
        if (zoomHideTimer != null) {
            zoomHideTimer!!.cancel()
        }
        // Ticks once a second for 5 seconds; only the finish matters.
        zoomHideTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) = Unit
            override fun onFinish() {
                // Only fades the group out; it stays in the layout.
                cameraUiContainerBinding?.zoomSliderGroup?.setAlpha(0f)
            }
        }.apply { start() }
    }

    /**
     * Observe camera state and handle the CameraState appropriately.
     */
    private fun observeCameraState(cameraInfo: CameraInfo) {

        // The observer is tied to the view's lifecycle and only logs; no state in the fragment
        // changes.
        cameraInfo.cameraState.observe(viewLifecycleOwner) { cameraState ->
            when (cameraState.type) {
                CameraState.Type.PENDING_OPEN -> {
                    Log.v(TAG, "CameraState: Pending Open")
                }
                CameraState.Type.OPENING -> {
                    Log.v(TAG, "CameraState: Opening")
                }
                CameraState.Type.OPEN -> {
                    Log.v(TAG, "CameraState: Open")

                }
                CameraState.Type.CLOSING -> {
                    Log.v(TAG, "CameraState: Closing")
                }
                CameraState.Type.CLOSED -> {
                    Log.v(TAG, "CameraState: Closed")
                }
            }
            // Errors are logged at verbose level with no recovery step.
            cameraState.error?.let { error ->
                when (error.code) {
                    CameraState.ERROR_STREAM_CONFIG -> {
                        Log.v(TAG, "Stream config error")
                    }
                    CameraState.ERROR_CAMERA_IN_USE -> {
                        Log.v(TAG, "Camera in use")
                    }
                    CameraState.ERROR_MAX_CAMERAS_IN_USE -> {
                        Log.v(TAG, "Max cameras in use")
                    }
                    CameraState.ERROR_OTHER_RECOVERABLE_ERROR -> {
                        Log.v(TAG, "Other recoverable error")
                    }
                    CameraState.ERROR_CAMERA_DISABLED -> {
                        Log.v(TAG, "Camera disabled")
                    }
                    CameraState.ERROR_CAMERA_FATAL_ERROR -> {
                        Log.v(TAG, "Fatal error")
                    }
                    CameraState.ERROR_DO_NOT_DISTURB_MODE_ENABLED -> {
                        Log.v(TAG, "Do not disturb mode enabled")
                    }
                }
            }
        }

    }

    /** Returns the [AspectRatio] closest to the given dimensions */
    private fun aspectRatio(width: Int, height: Int): Int {
        // For example, 1080x2400 gives 2.22, which is 0.44 from 16:9 and 0.89 from 4:3, so the
        // result is 16:9. 1200x1600 gives exactly 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // A tie goes to 4:3. A zero side gives Infinity, which also picks 4:3, and 0x0 gives NaN,
        // which picks 16:9.
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * Reads the current GL framebuffer into a bitmap rotated to portrait,
     * swapping the red and blue channels.
     */
    fun portraitbitmapFromTexture(x: Int, y: Int, w: Int, h: Int): Bitmap {
        // Must run on a thread holding the current GL context. The read starts at the framebuffer
        // origin, w by h pixels.
        val pixels = IntArray((y + h) * w)
        val rotatedPixels = IntArray(w * h)
        val buffer = IntBuffer.wrap(pixels)
        buffer.position(0)
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        var i = 0
        var k = 0
        while (i < w) {
            for (j in 0 until h) {
                // Source column i, row j lands at output row w-1-i, column j; the output bitmap is
                // h wide and w tall.
                val pix = pixels[j * w + i]
                // Swaps the lowest byte and the third byte: 0xAABBCCDD becomes 0xAADDCCBB, which
                // turns the GL byte order into ARGB ints.
                rotatedPixels[(w - k - 1) * h + j] =
                    (pix and 0xff00ff.inv()) or ((pix shl 16) and 0xff0000) or ((pix shr 16) and 0xff)
            }
            i++
            k++
        }
        return Bitmap.createBitmap(rotatedPixels, h, w, Bitmap.Config.ARGB_8888)
    }

    /**
     * Mirrors left to right about the bitmap's centre and returns a new bitmap of the same size.
     */
    fun flipHorizontally(source: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postScale(-1f, 1f, source.width / 2f, source.height / 2f)

        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Does nothing to the camera before a bind, but the hide timer is always restarted.
     */
    fun setupZoomValue(zoomValue: Float) {
        camera?.let{
            zoomScale = zoomValue
            // Step 3 gives a ratio of 2x, and step 9 gives 4x.
            it.cameraControl.setZoomRatio(1f + (zoomScale / 3f))
            cameraUiContainerBinding?.zoomSlider?.maxZoomValue = 32f
            // The slider value is (step - 1) * 4, so step 9 gives 32, which matches maxZoomValue,
            // and step 0 gives -4.
            cameraUiContainerBinding?.zoomSlider?.scaleValue = ((zoomScale - 1.0) * 4.0).toFloat()
            cameraUiContainerBinding?.zoomSliderGroup?.setAlpha(1f)
        }

        scheduleZoomHideTimer()
    }


    private fun setupZoomScale(scale: Float) {
        // The pinch factor multiplies the current value, taken as at least 1 when zooming in. The
        // clamp keeps the value inside the counter's 0..9 range.
        var newScale = ((if (scale > 1f) max(zoomScale, 1f) else zoomScale) * scale).coerceAtLeast(0f)
            .coerceAtMost(9f)
        // The counter takes the truncated step, so 1.5 shows as 1 while the camera zooms by the
        // exact value.
        counterHandler?.setupNumber(newScale.toLong())
        setupZoomValue(newScale)
    }


    /** Enabled or disabled a button to switch cameras depending on the available cameras */
    private fun updateCameraSwitchButton() {
        try {
            // Requires both lenses; a CameraInfoUnavailableException disables the button instead.
            cameraUiContainerBinding?.cameraSwitchButton?.isEnabled =
                hasBackCamera() && hasFrontCamera()
        } catch (exception: CameraInfoUnavailableException) {
            cameraUiContainerBinding?.cameraSwitchButton?.isEnabled = false
        }
    }

    /** Returns true if the device has an available back camera. False otherwise */
    private fun hasBackCamera(): Boolean {
        // Returns false while the provider has not been obtained.
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    /** Returns true if the device has an available front camera. False otherwise */
    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    override fun popBack() {
        val supportFragmentManager = requireActivity().supportFragmentManager
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        for (i in 0 until backStackEntryCount) {
            // Queues one inclusive pop of "addEntry" for each entry counted. popBackStack is
            // asynchronous, so all the pops run later.
            supportFragmentManager.popBackStack("addEntry", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        // Removes this screen from top_container when the fragment there is a
        // PhotoBlurCameraFragment.
        val fragment = requireActivity().supportFragmentManager.findFragmentById(R.id.top_container)
        if (fragment != null && fragment is PhotoBlurCameraFragment) {
            requireActivity().supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    /**
     * The first face's box in detection-image coordinates, without the doubling.
     */
    private var lastMask: Rect? = null
    /**
     * Face boxes doubled back to the size of the analysed bitmap. They are null until the first
     * detection finishes, and the renderer reads them for later frames.
     */
    private var lastMasks: Array<Rect>? = null
    /**
     * Set when a detection starts, and cleared by its callback, by a synchronous MlKitException or
     * by a rebind.
     */
    var isFaceDetectProcessing = false
    companion object {
        private const val TAG = "CameraFragment"
        /**
         * SimpleDateFormat pattern for file names; it includes milliseconds, so two captures in
         * the same second get different names.
         */
        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"
        private const val PHOTO_EXTENSION = ".jpg"
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0


        /** Use external media if it is available, our app's file directory otherwise */
        fun getOutputDirectory(context: Context): File {
            // Uses a subfolder named after the app in the first external media directory. It falls
            // back to filesDir when there is none or the folder does not exist after mkdirs.
            val appContext = context.applicationContext
            val mediaDir = context.externalMediaDirs.firstOrNull()?.let {
                File(
                    it, appContext.resources.getString(R.string.app_name)
                ).apply { mkdirs() }
            }
            return if (mediaDir != null && mediaDir.exists())
                mediaDir else appContext.filesDir
        }

        /**
         * Names a file in baseFolder with the current time in the given pattern and the given
         * extension.
         */
        private fun createFile(baseFolder: File, format: String, extension: String) =
            File(
                baseFolder, SimpleDateFormat(format, Locale.US)
                    .format(System.currentTimeMillis()) + extension
            )
    }


}
