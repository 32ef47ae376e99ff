/*
 * Runs a CameraX video screen with face outlines drawn live over the preview. onViewCreated sets
 * up the face detector, the analysis executor, the orientation listener and the controls, then
 * waits for the lens probe before the first bind. bindCaptureUsecase binds preview, recorder and
 * analysis together to one lens, so every lens switch rebinds all three. Each analysed frame goes
 * through analyze, which lets only one frame at a time reach the detector. The record button reads
 * activeRecording and recordingState to choose between stop and start, and captureListener keeps
 * recordingState current and reacts when a recording is finalized.
 */
package com.prinenor.indeemo.videorecording.blurvideo

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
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
import com.prinenor.indeemo.databinding.FragmentMlkitSampleCameraxVideoBinding
import com.prinenor.indeemo.screenrecording.presentationlayer.startFromZero
import com.prinenor.indeemo.screenrecording.presentationlayer.stopReset
import com.prinenor.indeemo.screens.photocamera.blurcamera.FaceDetectorProcessor
import com.prinenor.indeemo.screens.photocamera.blurcamera.ScopedExecutor
import com.prinenor.indeemo.screens.tasklist.NativeTaskListPopupFragment
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.FileUtils
import com.prinenor.indeemo.videorecording.CounterHandler
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Video camera (CameraX preview and recorder) that runs ML Kit face detection on the analysed
 * frames and outlines the faces found on a [com.prinenor.indeemo.widgets.mlkitsample.GraphicOverlay]
 * over the preview. Recordings go to MediaStore under Movies/Indeemo, and each one is handed to
 * the main activity when it is finalized. Lenses are probed once the fragment is
 * created ([bindCameras]); only SD recording is offered.
 */
class MLKitSampleCameraXVideoFragment : Fragment(R.layout.fragment_mlkit_sample_camerax_video) {

    companion object {
        val TAG: String = MLKitSampleCameraXVideoFragment::class.java.simpleName
    }

    /** One lens and the recording qualities kept for it. */
    data class CameraCapability(val camSelector: CameraSelector, val qualities: List<Quality>)

    /**
     * Read by bindCaptureUsecase, analyze and enableUI; when it is empty, bindCaptureUsecase
     * returns before enableUI, so the record button stays disabled.
     */
    internal val cameraCapabilities = mutableListOf<CameraCapability>()
    /**
     * Created in onViewCreated and disabled when a recording starts or the view is destroyed; its
     * last rotation is applied to the recorder.
     */
    internal var orientationListener: OrientationListener? = null

    private var _binding: FragmentMlkitSampleCameraxVideoBinding? = null
    /**
     * Throws between onDestroyView and the next onCreateView, so code that can run after the view
     * is gone (detector results, enableUI, showVideo) reads _binding instead.
     */
    private val binding get() = _binding!!
    /**
     * Assigned only in bindCaptureUsecase; the record button stays disabled until enableUI(true)
     * runs after a bind.
     */
    private lateinit var videoCapture: VideoCapture<Recorder>
    /**
     * Together with recordingState this decides what the record button does: a recording that is
     * not yet finalized is stopped, otherwise a new one starts.
     */
    private var activeRecording: Recording? = null
    private var recordingState: VideoRecordEvent? = null
    /**
     * Always reduced modulo the lens count when read, so a stale value cannot index past the list.
     */
    private var cameraIndex = 0
    private var currentCamera: Camera? = null
    private var counterHandler: CounterHandler? = null
    private var imageProcessor: FaceDetectorProcessor? = null
    private var analysisExecutor: ScopedExecutor? = null
    /**
     * Set before a frame goes to the detector and cleared in its result callback; frames that
     * arrive in between are closed unprocessed.
     */
    private var isFaceDetectProcessing = false
    /**
     * Lazy because requireContext fails before the fragment is attached, and property initializers
     * run at construction.
     */
    private val mainThreadExecutor by lazy { ContextCompat.getMainExecutor(requireContext()) }

    /** The lens probe, started once the fragment is created. */
    private val enumerationDeferred: Deferred<Unit> = lifecycleScope.async {
        // whenCreated suspends until the fragment is at least CREATED. This runs in the fragment's
        // scope rather than the view's, so the probe runs once per instance, and later views await
        // the already completed result.
        whenCreated { bindCameras() }
    }

    /** Mirrors the device orientation into [rotation], which recordings are tagged with. */
    class OrientationListener(context: Context) : OrientationEventListener(context) {
        /**
         * Stays ROTATION_0 until the first known orientation arrives.
         */
        var rotation: Int = Surface.ROTATION_0

        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) {
                // Orientation is unknown when the device lies flat; the previous rotation is kept.
                return
            }
            // A device turned clockwise to 90 degrees shows its content at ROTATION_270.
            rotation = when (orientation) {
                in 45 until 135 -> Surface.ROTATION_270
                in 135 until 225 -> Surface.ROTATION_180
                in 225 until 315 -> Surface.ROTATION_90
                else -> Surface.ROTATION_0
            }
        }
    }

    /**
     * Status events arrive repeatedly while recording and are skipped, so recordingState keeps the
     * last event of any other kind. A Finalize event starts the hand-off on the main thread.
     */
    private val captureListener = Consumer<VideoRecordEvent> { event ->
        if (event !is VideoRecordEvent.Status) {
            recordingState = event
        }
        if (event is VideoRecordEvent.Finalize) {
            MainScope().async { showRecordedVideo(event) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMlkitSampleCameraxVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Processor and executor must exist before the first bind, because bindCaptureUsecase sets
        // no analyzer when analysisExecutor is null.
        imageProcessor = FaceDetectorProcessor(requireContext())
        analysisExecutor = ScopedExecutor(TaskExecutors.MAIN_THREAD)
        orientationListener = OrientationListener(requireContext())
        orientationListener?.enable()
        initializeUI()
        viewLifecycleOwner.lifecycleScope.launch {
            // Waits for the probe so cameraCapabilities is filled before the first bind.
            enumerationDeferred.await()
            bindCaptureOnInit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        analysisExecutor?.shutdown()
        imageProcessor?.stop()
        orientationListener?.disable()
        // Cleared last; detector results and the finalize hand-off that arrive later see a null
        // _binding and skip UI updates.
        _binding = null
    }

    /** Binds preview, recorder and face analysis to the selected lens. */
    internal suspend fun bindCaptureUsecase() {
        // Suspends until the process-wide camera provider is ready.
        val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()
        if (cameraCapabilities.isEmpty()) {
            Log.i(TAG, "Error: This device does not have any camera")
            return
        }
        val capability = cameraCapabilities[cameraIndex % cameraCapabilities.size]
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(binding.previewView.surfaceProvider)
        // A lens without SD records in its lowest quality.
        val qualitySelector = QualitySelector.fromOrderedList(capability.qualities.ifEmpty { listOf(Quality.LOWEST) })
        videoCapture = VideoCapture.withOutput(Recorder.Builder().setQualitySelector(qualitySelector).build())
        // With KEEP_ONLY_LATEST, frames that arrive while the analyzer is busy are dropped, except
        // the newest one.
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysisExecutor?.let { analysis.setAnalyzer(it) { image -> analyze(image) } }
        // Removes boxes left over from the previous lens.
        binding.graphicOverlay.clear()
        try {
            // Everything is unbound first, so a lens switch replaces the old binding. On failure
            // the error is recorded and logged, currentCamera keeps whatever it held, and the
            // controls are still re-enabled below.
            cameraProvider.unbindAll()
            currentCamera = cameraProvider.bindToLifecycle(viewLifecycleOwner, capability.camSelector, preview, videoCapture, analysis)
        } catch (exc: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exc)
            Log.e(TAG, "Use case binding failed", exc)
        }
        enableUI(true)
    }

    /** Sends an upright copy of the frame to face detection, one frame at a time. */
    private fun analyze(image: ImageProxy) {
        // coerceAtLeast(1) avoids division by zero when the list is empty; getOrNull then gives
        // null and the frame counts as not front. Only a selector equal to DEFAULT_FRONT_CAMERA
        // counts as front.
        val isFront = cameraCapabilities.getOrNull(cameraIndex % cameraCapabilities.size.coerceAtLeast(1))
            ?.camSelector == CameraSelector.DEFAULT_FRONT_CAMERA
        if (isFaceDetectProcessing) {
            // Each frame has to be closed, or CameraX stops delivering new frames to the analyzer.
            image.close()
            return
        }
        val frame = image.toBitmap()
        // A 640x480 frame with rotationDegrees 90 becomes a 480x640 upright bitmap. The frame is
        // already copied to a bitmap, so the proxy can be closed before rotating.
        val matrix = Matrix().apply { postRotate(image.imageInfo.rotationDegrees.toFloat()) }
        image.close()
        val upright = Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
        isFaceDetectProcessing = true
        imageProcessor?.processImageBitmap(upright) { faces ->
            _binding?.graphicOverlay?.setFaceBoxes(upright.width, upright.height, isFront, faces.map { it.boundingBox })
            isFaceDetectProcessing = false
        }
    }

    private fun enableUI(enable: Boolean) {
        val binding = _binding ?: return
        // Flash needs a bound camera with a flash unit, lens switching needs at least two lenses,
        // and recording needs at least one.
        binding.toggleFlash.isEnabled = enable && currentCamera?.cameraInfo?.hasFlashUnit() == true
        binding.toggleFrontRare.isEnabled = enable && cameraCapabilities.size > 1
        binding.video.isEnabled = enable && cameraCapabilities.isNotEmpty()
    }

    private fun initializeUI() {
        binding.video.isEnabled = false
        binding.video.setOnClickListener {
            val recording = activeRecording
            if (recording != null && recordingState !is VideoRecordEvent.Finalize) {
                recording.stop()
                // Cleared at once; the Finalize event reaches captureListener later.
                activeRecording = null
                binding.video.isActivated = false
                binding.cameraTimer.stopReset()
                binding.horizontalLeftCameraTimer.stopReset()
                binding.horizontalRightCameraTimer.stopReset()
            } else {
                binding.toggleFrontRare.isEnabled = false
                startRecording()
                binding.video.isActivated = true
            }
        }
        binding.toggleFrontRare.setOnClickListener {
            // With two lenses, index 1 becomes 0. The controls stay off until the rebind ends, and
            // the flash icon is reset to off.
            cameraIndex = (cameraIndex + 1) % cameraCapabilities.size
            enableUI(false)
            binding.toggleFlash.setImageResource(R.drawable.ic_flash_off_icon_24dp)
            viewLifecycleOwner.lifecycleScope.launch { bindCaptureUsecase() }
        }
        binding.toggleFlash.setOnClickListener {
            currentCamera?.let {
                // A torch state not yet known reads as null and is treated as off, so a tap turns
                // the torch on.
                if (it.cameraInfo.torchState.value == TorchState.ON) {
                    it.cameraControl.enableTorch(false)
                    binding.toggleFlash.setImageResource(R.drawable.ic_flash_off_icon_24dp)
                } else {
                    it.cameraControl.enableTorch(true)
                    binding.toggleFlash.setImageResource(R.drawable.ic_flash_on_icon_24dp)
                }
            }
        }
        binding.gesturesLongPress.gesturesScaleHandler = { scale ->
            currentCamera?.let {
                // A pinch scales the current zoom: ratio 2 with scale 1.1 asks for 2.2. A ratio
                // not yet known counts as 1.
                val ratio = (it.cameraInfo.zoomState.value?.zoomRatio ?: 1f) * scale
                it.cameraControl.setZoomRatio(ratio)
            }
            null
        }
        // Counter values 0..9 map to zoom ratios 1..4, as in the other camera screens.
        counterHandler = CounterHandler.Builder()
            .incrementalView(binding.zoomInButton)
            .decrementalView(binding.zoomOutButton)
            .minRange(0)
            .maxRange(9)
            .counterDelay(10)
            .counterStep(1)
            .listener(object : CounterHandler.CounterListener {
                override fun onIncrement(view: View, number: Long) = setupZoomValue(number)
                override fun onDecrement(view: View, number: Long) = setupZoomValue(number)
            })
            .build()
        // Starts at 0, which is zoom ratio 1.
        counterHandler?.setupNumber(0)

        val taskListFragment = NativeTaskListPopupFragment()
        taskListFragment.arguments = Bundle().apply {
            // The task list URL comes from shared preferences.
            putString("url", TweekabooApp.getInstance().sharedPreferencesManager.getOpcoWebsiteUrl(requireActivity()))
            putBoolean("shouldHideWebView", true)
        }
        childFragmentManager.beginTransaction().replace(R.id.task_list_fragment, taskListFragment).commit()
        childFragmentManager.executePendingTransactions()
        // Closing the popup hides its container and shows the button that opens it again; the
        // button's click does the reverse.
        taskListFragment.callBackHandler = object : NativeTaskListPopupFragment.NativePopupCallBack {
            override fun closeCallBack() {
                binding.taskListFragmentContainer.visibility = View.GONE
                binding.viewTaskList.visibility = View.VISIBLE
            }
        }
        binding.viewTaskList.setOnClickListener {
            binding.taskListFragmentContainer.visibility = View.VISIBLE
            binding.viewTaskList.visibility = View.GONE
        }
        // Only the vertical controls are used on this screen.
        binding.viewTaskListHorizontalLeft.visibility = View.GONE
        binding.viewTaskListHorizontalRight.visibility = View.GONE
        binding.horizontalLeftCameraTimer.visibility = View.GONE
        binding.horizontalRightCameraTimer.visibility = View.GONE

        // Past the project's maximum video length the timer turns red; recording goes on.
        val videoMaxLength = SharedPreferencesManager.instance().getVideoMaxLength(TweekabooApp.getContext()) * 1000
        binding.cameraTimer.onChronometerTickListener = Chronometer.OnChronometerTickListener {
            // Elapsed time is measured from the chronometer's base.
            if (SystemClock.elapsedRealtime() - it.base > videoMaxLength) {
                it.setTextColor(it.context.getColor(R.color.error_red))
            }
        }
    }

    private fun setupZoomValue(number: Long) {
        // Maps counter values to zoom ratios: 3 gives 2 and 6 gives 3.
        currentCamera?.cameraControl?.setZoomRatio(number / 3f + 1f)
    }

    @SuppressLint("MissingPermission")
    private fun startRecording() {
        // The rotation is fixed for the whole recording.
        orientationListener?.disable()
        // FileUtils supplies the name, and a fixed suffix ends it.
        val name = FileUtils.getVideoName() + "vid.mp4"
        val contentValues = ContentValues().apply {
            // The relative folder column is only set on Android 10 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/Indeemo")
            }
            put(MediaStore.MediaColumns.TITLE, name)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
        }
        val output = MediaStoreOutputOptions.Builder(requireActivity().contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            .setContentValues(contentValues)
            .build()
        // Applied before prepareRecording, so the rotation captured at the start tags the whole
        // file.
        orientationListener?.let { videoCapture.targetRotation = it.rotation }
        val pendingRecording = videoCapture.output.prepareRecording(requireActivity(), output)
        // Without the audio permission the video is recorded without sound.
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            pendingRecording.withAudioEnabled()
        }
        // Events are delivered on the main thread, where captureListener touches fields the UI
        // also reads.
        activeRecording = pendingRecording.start(mainThreadExecutor, captureListener)
        binding.cameraTimer.startFromZero()
    }

    /** After a recording is finalized: finds the file of its output and hands it on. */
    internal suspend fun showVideo(event: VideoRecordEvent) {
        // The record button stays disabled while the file path is looked up.
        _binding?.cameraTimer?.stop()
        _binding?.video?.isEnabled = false
        // The lookup runs on the IO dispatcher. A null cursor or an empty result gives a null
        // path.
        val filePath = withContext(Dispatchers.IO) {
            TweekabooApp.getContext().contentResolver.query(
                (event as VideoRecordEvent.Finalize).outputResults.outputUri,
                arrayOf(MediaStore.Video.Media.DATA),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)) else null
            }
        }
        _binding?.video?.isEnabled = true
        // A file is handed on only when a path was found.
        filePath?.let { handOffVideo(it) }
    }
}
