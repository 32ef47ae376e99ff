/*
 * Drives one camera2 device, picked by cameraTypeId as an index into CameraManager's id list, and
 * the MediaRecorder that records from it. openCamera takes a permit from the shared semaphore and
 * creates the recorder before it requests the device; closeCamera and terminateRecording tear down
 * the session, device and recorder in that order. Focus, flash and preview methods all edit the
 * single shared previewBuilder in place, so settings from one call carry into the next request
 * built from it. Errors are sent to Crashlytics and to one of two callback interfaces: recoverable
 * ones as warnings, and lock or device-access failures as significant errors.
 */
package com.prinenor.indeemo.videorecording

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCaptureSession.CaptureCallback
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration
import com.prinenor.indeemo.util.FileUtils
import com.google.android.gms.common.util.ArrayUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Callers share cameraOpenCloseLock with this class; openCamera, closeCamera and cameraClose each
 * take or return permits on it.
 */
class CameraInteractor(
    private val context: Context,
    val cameraOpenCloseLock: Semaphore
) {
    // Constants
    private val DEFAULT_ORIENTATIONS = object : SparseIntArray() {
        // Maps a Surface.ROTATION_* display rotation to the degrees passed to setOrientationHint
        // for cameras that are not front-facing, e.g. ROTATION_0 gives 90.
        init {
            append(Surface.ROTATION_0, 90)
            append(Surface.ROTATION_90, 0)
            append(Surface.ROTATION_180, 270)
            append(Surface.ROTATION_270, 180)
        }
    }
    private val INVERSE_ORIENTATIONS = object : SparseIntArray() {
        // Front-camera table: the same display rotations give mirrored hints, e.g. ROTATION_0
        // gives 270 where the default table gives 90.
        init {
            append(Surface.ROTATION_0, 270)
            append(Surface.ROTATION_90, 0)
            append(Surface.ROTATION_180, 90)
            append(Surface.ROTATION_270, 180)
        }
    }

    val TAG = "CameraInteractor"

    // Camera Data
    var cameraDevice: CameraDevice? = null

    /**
     * One builder is shared by the preview, focus and flash methods; each call changes keys on it
     * and leaves the rest as earlier calls left them.
     */
    var previewBuilder: CaptureRequest.Builder? = null
    var previewSession: CameraCaptureSession? = null
    /**
     * Used as the callback handler for one-shot focus captures and for the repeating request in
     * updatePreview.
     */
    var backgroundHandler: Handler? = null

    /**
     * Read only by setUpMediaRecorder, so it has to be set before that call to take effect.
     */
    var isMicrophoneAllowed: Boolean = false

    // Video Utils
    var mediaRecorder: MediaRecorder? = null

    // Callbacks
    var warningErrorCallback: WarningErrorCallback? = null
        set(value) {
            field = value
        }
    var significantErrorCallback: SignificantErrorCallback? = null
        set(value) {
            field = value
        }

    // Index into the camera id list
    var cameraTypeId = 0
        set(value) {
            field = value
        }
        get() {
            return field
        }

    // Zoom related
    var zoomRegion = Rect(0, 0, 0, 0)
    /**
     * Changed in whole steps by changeZoom and kept between 1 and MAX_ZOOM.
     */
    var zoomLevel = 1f
        set(value) {
            field = value
        }
        get() {
            return field
        }

    /**
     * Time in milliseconds of the last zoom step that changeZoom accepted; used to throttle steps.
     */
    private var lastZoomUpdateTime: Long = 0
    /**
     * Serves both as the upper zoom clamp in changeZoom and as the divisor for the margin in
     * updateZoomState.
     */
    val MAX_ZOOM = 32f


    // Flash
    private var isFlashTurnedOn = false

    // AutoFocus related
    private val captureCallbackHandler: CaptureCallback = object : CaptureCallback() {
        // Only completions of requests whose tag is the FOCUS_TAG string are handled; every other
        // completion is ignored.
        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            super.onCaptureCompleted(session, request, result)

            if (request.tag === "FOCUS_TAG") {
                // Clears the AF trigger so that the repeating request restarted below does not
                // fire a new trigger on every frame.
                previewBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, null)

                try {
                    // Resumes the repeating preview with no callback or handler; lockAndFocus
                    // stops repeating before its focus capture, so the preview depends on this
                    // call to restart.
                    previewBuilder?.let { builder ->
                        previewSession?.let { session ->
                            session.setRepeatingRequest(
                                builder.build(), null,
                                null
                            )
                        }
                    }
                } catch (e: CameraAccessException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.localizedMessage?.let {
                        significantErrorCallback?.errorCallback(
                            it
                        )
                    }
                    e.printStackTrace()
                }
            }
        }

        override fun onCaptureFailed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            failure: CaptureFailure
        ) {
            super.onCaptureFailed(session, request, failure)

            // Failed captures are only logged; the AF trigger is not cleared and the repeating
            // request is not restarted here.
            Log.e(TAG, "Manual AF failure: $failure")
        }
    }

    /**
     * Moves to the next camera id and wraps around, e.g. with two cameras the index goes 0, 1, 0.
     * The camera is not reopened here, and the flash flag is reset so that the torch starts off on
     * the new camera.
     */
    fun changeCamera() {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val availableCameras = cameraManager.cameraIdList

        if (availableCameras.isNotEmpty()) {
            cameraTypeId = (cameraTypeId + 1) % availableCameras.size
        }

        isFlashTurnedOn = false
    }

    @Throws(Exception::class)
    fun getStreamConfigurationMap(): StreamConfigurationMap {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId = manager.cameraIdList[cameraTypeId]
        val characteristics = manager.getCameraCharacteristics(cameraId)
        return characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?: throw RuntimeException("Cannot get available preview/video sizes")
    }


    @Throws(Exception::class)
    fun openCamera(stateCallback: CameraDevice.StateCallback) {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        try {
            Log.d(TAG, "tryAcquire")
            // Waits at most 2.5 s. On timeout a RuntimeException leaves the method without any
            // callback, because the catch below only handles InterruptedException.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw RuntimeException("Time out waiting to lock camera opening.")
            }

        } catch (e: InterruptedException) {
            significantErrorCallback?.errorCallback(e.localizedMessage)
            throw RuntimeException("Interrupted while trying to lock camera opening.")
        }

        // From API 31 the recorder is constructed with the application context; older levels use
        // the no-argument constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mediaRecorder = MediaRecorder(TweekabooApp.getContext())
        } else {
            mediaRecorder = MediaRecorder()
        }

        val cameraId = manager.cameraIdList[cameraTypeId]

        try {
            manager.openCamera(cameraId, stateCallback, null)
        } catch (e: Exception) {
            // On failure the recorder and the permit taken above are both released before
            // rethrowing, so a later openCamera call can acquire the lock again.
            mediaRecorder?.release()
            mediaRecorder = null
            cameraOpenCloseLock.release()
            FirebaseCrashlytics.getInstance().recordException(e)
            significantErrorCallback?.errorCallback(e.localizedMessage)
            throw RuntimeException("Cannot access the camera.")
        }


    }

    /**
     * Blocks with no timeout until it gets a permit. The finally block returns it, so the call
     * leaves the permit count where it found it. Teardown order is session, then device, then
     * recorder.
     */
    fun closeCamera() {
        // Close Camera
        try {
            cameraOpenCloseLock.acquire()

            closePreviewSession()

            if (cameraDevice != null) {
                cameraDevice!!.close()
                cameraDevice = null
            }

            if (mediaRecorder != null) {
                mediaRecorder!!.release()
                mediaRecorder = null
            }

        } catch (e: InterruptedException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            significantErrorCallback?.errorCallback(e.localizedMessage)
            throw RuntimeException("Interrupted while trying to lock camera closing.")
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    /**
     * Sends a one-shot capture that cancels any AF trigger with AF off. It then picks an AF mode
     * and arms a START trigger on the builder only; these take effect when the builder is next
     * submitted, for example by updatePreview.
     */
    fun setupAutoFocus() {
        previewBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)
        previewBuilder?.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)

        try {
            // Built before the AF mode is chosen below, so this request carries the cancel trigger
            // with AF turned off.
            previewBuilder?.let { builder ->
                previewSession?.capture(
                    builder.build(),
                    captureCallbackHandler,
                    backgroundHandler
                )
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            warningErrorCallback?.warningErrorCallback(e.localizedMessage)
        }

        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        var cameraId: String
        try {
            cameraId = manager.cameraIdList[cameraTypeId]
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            warningErrorCallback?.warningErrorCallback(e.localizedMessage)
            return
        }
        val characteristics = manager.getCameraCharacteristics(cameraId)

        // Use CONTROL_AF_MODE_CONTINUOUS_PICTURE if the camera offers it, and
        // CONTROL_AF_MODE_AUTO otherwise.
        val availableModes =
            characteristics[CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES]
        // When the camera reports no AF modes, CONTROL_AF_MODE stays OFF, as set above.
        if (availableModes != null) {
            if (ArrayUtils.contains(
                    availableModes,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
            ) {
                previewBuilder?.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
            } else {
                previewBuilder?.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_AUTO
                )
            }
        }

        // Start trigger AF immediately
        previewBuilder?.set(
            CaptureRequest.CONTROL_AF_TRIGGER,
            CaptureRequest.CONTROL_AF_TRIGGER_START
        )
        // Replaces the tag left by lockAndFocus, so later completions of requests from this
        // builder do not match FOCUS_TAG in captureCallbackHandler.
        previewBuilder?.setTag("")
    }

    /**
     * Returns false without changing anything when called within 50 ms of the last accepted step.
     * Otherwise it moves one level and clamps to 1..32; it returns true even when the clamp leaves
     * the level unchanged, e.g. zooming in at 32.
     */
    fun changeZoom(zoomInBool: Boolean): Boolean {
        var shouldUpdateZoom = false
        val now = System.currentTimeMillis()
        if (now - lastZoomUpdateTime < 50) {
            return shouldUpdateZoom
        } else {
            lastZoomUpdateTime = now
        }

        if (zoomInBool) {
            zoomLevel++
        } else {
            zoomLevel--
        }

        zoomLevel = min(
            MAX_ZOOM.toDouble(),
            max(1.0, zoomLevel.toDouble())
        ).toFloat()
        shouldUpdateZoom = true
        return shouldUpdateZoom
    }

    /**
     * Computes a crop rectangle from the sensor pixel array and stores it in zoomRegion; nothing
     * is set on previewBuilder here. Lookup failures send a warning and leave zoomRegion as it
     * was.
     */
    fun updateZoomState() {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraIdList: Array<String>
        try {
            cameraIdList = manager.cameraIdList
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            warningErrorCallback?.warningErrorCallback(e.localizedMessage)
            return
        }

        var size: Size?
        try {
            val characteristics = manager.getCameraCharacteristics(cameraIdList[cameraTypeId])
            size =
                characteristics[CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE]
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            warningErrorCallback?.warningErrorCallback(e.localizedMessage)
            return
        }

        size!!
        // Worked example for a 4000x3000 array at zoomLevel 2: the margins are 125 and 93, so
        // maxSize is 3875 by 2907. After integer division by 100, the offsets are 38*2 = 76 and
        // 29*2 = 58, which gives Rect(76, 56, 3924, 2944).
        val centerX = (size.width / MAX_ZOOM).toInt()
        val centerY = (size.height / MAX_ZOOM).toInt()
        val maxSizeX = size.width - centerX
        val maxSizeY = size.height - centerY
        // maxSizeX / 100 is integer division and happens before the multiplication, so each zoom
        // step moves the crop edge by a whole number of pixels.
        val absoluteZoom = maxSizeX / 100 * zoomLevel.toInt()
        val absoluteZoomY = maxSizeY / 100 * zoomLevel.toInt()

        // Crop offsets are rounded down to a multiple of 4
        zoomRegion = Rect(
            absoluteZoom - (absoluteZoom and 3),
            absoluteZoomY - (absoluteZoomY and 3),
            size.width - (absoluteZoom - (absoluteZoom and 3)),
            size.height - (absoluteZoomY - (absoluteZoomY and 3))
        )
    }

    /**
     * The flag is toggled even if the flash is unavailable or the camera is not index 0, in which
     * case updateFlashState changes no request.
     */
    fun changeFlashState() {
        isFlashTurnedOn = !isFlashTurnedOn

        updateFlashState()
    }

    fun updateFlashState() {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraIdList: Array<String>

        // Each return inside this inline run block exits updateFlashState itself, which also
        // guarantees that cameraIdList and available are assigned before they are read.
        run {
            try {
                cameraIdList = manager.cameraIdList
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                val message = e.localizedMessage
                if (message != null) {
                    warningErrorCallback?.warningErrorCallback(message)
                }
                FirebaseCrashlytics.getInstance().recordException(e)
                return
            }

            val available: Boolean
            try {
                val characteristics = manager.getCameraCharacteristics(cameraIdList[cameraTypeId])
                // A missing FLASH_INFO_AVAILABLE value counts as no flash.
                available = characteristics[CameraCharacteristics.FLASH_INFO_AVAILABLE] ?: false
            } catch (e: java.lang.Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                val message = e.localizedMessage
                if (message != null) {
                    warningErrorCallback?.warningErrorCallback(message)
                }
                return
            }

            if (available) {
                // The torch is only driven when the camera at index 0 of the id list is in use.
                if (cameraTypeId == 0) {
                    try {
                        previewBuilder?.let {
                            if (isFlashTurnedOn) {
                                // The torch takes effect together with CONTROL_AE_MODE_ON, which
                                // updatePreview sets again right after.
                                it[CaptureRequest.FLASH_MODE] =
                                    CaptureRequest.FLASH_MODE_TORCH
                            } else {
                                it[CaptureRequest.FLASH_MODE] =
                                    CaptureRequest.FLASH_MODE_OFF
                            }
                            previewSession?.setRepeatingRequest(it.build(), null, null)
                        }
                        // Submits the repeating request a second time after updatePreview restores
                        // the control and AE modes and clears the AF trigger.
                        updatePreview(true)
                    } catch (e: CameraAccessException) {
                        FirebaseCrashlytics.getInstance().recordException(e)

                        val message = e.localizedMessage
                        if (message != null) {
                            warningErrorCallback?.warningErrorCallback(message)
                        }
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * point is in the coordinates of a view of the given size. It is scaled onto the sensor's
     * active array. For example, (540, 960) on 1080x1920 with a 4000x3000 array gives xCoord 1500
     * and yCoord 2000.
     */
    fun lockAndFocus(point: Point, size: Size) {
        Rect()

        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraIdList: Array<String>

        run {
            try {
                cameraIdList = manager.cameraIdList
            } catch (e: CameraAccessException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                val message = e.localizedMessage
                if (message != null) {
                    warningErrorCallback?.warningErrorCallback(message)
                }

                return
            }

            val activeRect: Rect?
            val available: Boolean
            try {
                val characteristics = manager.getCameraCharacteristics(cameraIdList[cameraTypeId])
                activeRect =
                    characteristics[CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE]

                val maxRegions =
                    characteristics[CameraCharacteristics.CONTROL_MAX_REGIONS_AF]

                // A missing CONTROL_MAX_REGIONS_AF value makes the !! throw; the catch below turns
                // that into a warning and returns without focusing.
                available = maxRegions!! >= 1
            } catch (e: java.lang.Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                val message = e.localizedMessage
                if (message != null) {
                    warningErrorCallback?.warningErrorCallback(message)
                }
                return
            }

            // Since our surface is created in landscape mode.
            // We need to take X as Y and Y as X
            val xCoord = ((point.x.toFloat() / size.width) * (activeRect!!.bottom)).toInt()
            val yCoord = ((point.y.toFloat() / size.height) * (activeRect.right)).toInt()
            val halfTouchWidth = 100
            val halfTouchHeight = 100

            // The axes are swapped. With the example above this gives a 200x200 area at (1900,
            // 1400). Only the low edges are clamped to 0.
            val focusArea = MeteringRectangle(
                max(
                    (yCoord - halfTouchHeight).toDouble(),
                    0.0
                )
                    .toInt(),
                max(
                    (xCoord - halfTouchWidth).toDouble(),
                    0.0
                )
                    .toInt(),

                halfTouchWidth * 2,
                halfTouchHeight * 2,
                MeteringRectangle.METERING_WEIGHT_MAX - 1
            )
            try {
                // Repeating stops here and is restarted by captureCallbackHandler, which runs only
                // once a FOCUS_TAG request completes.
                previewSession?.stopRepeating()
            } catch (e: CameraAccessException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                val message = e.localizedMessage
                if (message != null) {
                    warningErrorCallback?.warningErrorCallback(message)
                }
            }
            // Cancel any existing AF trigger (repeated touches, etc.)
            previewBuilder?.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_CANCEL
            )
            previewBuilder?.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_OFF
            )
            // This one-shot capture is built before the focus region and the START trigger are set
            // below, so it only cancels AF with AF off.
            try {
                previewBuilder?.let { builder ->
                    previewSession?.capture(
                        builder.build(),
                        captureCallbackHandler,
                        backgroundHandler
                    )
                }
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                val message = e.localizedMessage
                if (message != null) {
                    warningErrorCallback?.warningErrorCallback(message)
                }
            }
            // The region is only applied when the camera supports at least one AF region;
            // otherwise AUTO focus runs on the camera's default area.
            if (available) {
                previewBuilder?.set(
                    CaptureRequest.CONTROL_AF_REGIONS,
                    arrayOf(focusArea)
                )
            }
            previewBuilder?.set(
                CaptureRequest.CONTROL_MODE,
                CaptureRequest.CONTROL_MODE_AUTO
            )
            previewBuilder?.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_AUTO
            )
            // Start AF trigger immediately
            previewBuilder?.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_START
            )
            // Tag the request so captureCallbackHandler clears the AF trigger once it completes.
            previewBuilder?.setTag("FOCUS_TAG")
        }
    }


    /**
     * Sets auto 3A control and auto exposure on the given builder; updatePreview calls this before
     * every repeating request it submits.
     */
    fun setUpCaptureRequestBuilder(builder: CaptureRequest.Builder) {
        builder[CaptureRequest.CONTROL_MODE] = CaptureRequest.CONTROL_MODE_AUTO
        builder[CaptureRequest.CONTROL_AE_MODE] = CaptureRequest.CONTROL_AE_MODE_ON
    }

    @Throws(IOException::class, CameraAccessException::class)
    fun setUpMediaRecorder(
        videoPath: String,
        videoSize: Size,
        videoConfiguration: VideoConfiguration,
        orientation: Int
    ) {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val characteristics = manager.getCameraCharacteristics(manager.cameraIdList[cameraTypeId])

        var rotation = orientation
        // If LENS_FACING is null, the back-camera table is used.
        val lensFacing =
            characteristics[CameraCharacteristics.LENS_FACING]


        var orientations: SparseIntArray = DEFAULT_ORIENTATIONS
        if (lensFacing != null) {
            if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                orientations = INVERSE_ORIENTATIONS
            }
        }
        // SparseIntArray returns 0 for keys it lacks, so an orientation that is not a
        // Surface.ROTATION_* value gives a hint of 0. Example: ROTATION_270 gives 180 with either
        // table.
        rotation = orientations[rotation]

        mediaRecorder?.reset()

        // The audio source and audio encoder are gated by the same flag, so the recorder is
        // configured either with both or with neither.
        if (isMicrophoneAllowed) {
            mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        }

        mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

        FileUtils.createDirsForFile(videoPath)

        mediaRecorder?.setOutputFile(videoPath)
        mediaRecorder?.setVideoEncodingBitRate(videoConfiguration.videoBitRate)
        // The frame rate is fixed at 30, whatever is in videoConfiguration; only the bitrate is
        // taken from it.
        mediaRecorder?.setVideoFrameRate(30)
        mediaRecorder?.setVideoSize(videoSize.width, videoSize.height)
        mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)

        if (isMicrophoneAllowed) {
            mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        }


        mediaRecorder?.setOrientationHint(rotation)


        mediaRecorder?.prepare()

    }


    /**
     * Does nothing until cameraDevice is assigned. Each call reapplies CONTROL_MODE_AUTO and
     * AE_MODE_ON and restarts the repeating request on backgroundHandler. Pass clearTrigger true
     * so a START trigger left on the builder is not repeated on every frame.
     */
    fun updatePreview(clearTrigger: Boolean) {
        if (cameraDevice == null) return

        try {
            previewBuilder?.let {
                setUpCaptureRequestBuilder(it)
            }
            if (clearTrigger) {
                previewBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, null)
            }
            previewBuilder?.let {
                previewSession?.setRepeatingRequest(
                    it.build(),
                    null, backgroundHandler
                )
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            val message = e.localizedMessage
            if (message != null) {
                warningErrorCallback?.warningErrorCallback(message)
            }
        }
    }

    /**
     * The session is closed before the recorder stops, and closeCamera runs last, which then waits
     * on the lock and releases the recorder and device.
     */
    fun terminateRecording() {
        closePreviewSession()
        try {
            mediaRecorder?.stop()
        } catch (e: RuntimeException) {
            // stop() throws when nothing was recorded yet.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Reset runs even when stop() threw, leaving the recorder ready for closeCamera to release
        // it.
        mediaRecorder?.reset()
        closeCamera()
    }

    /**
     * Closing and nulling the session lets updatePreview and the focus methods skip their session
     * calls through the null checks.
     */
    fun closePreviewSession() {
        if (previewSession != null) {
            previewSession!!.close()
            previewSession = null
        }
    }

    /**
     * Returns a permit before closing the device and touches neither the session nor the recorder;
     * it is the only method here that releases the permit held since openCamera.
     */
    fun cameraClose() {
        cameraOpenCloseLock.release()
        cameraDevice?.close()
        cameraDevice = null
    }

    /**
     * Receives recoverable failures from the zoom, flash, focus and preview methods; the camera
     * stays open.
     */
    interface WarningErrorCallback {
        fun warningErrorCallback(errorDescription: String)
    }

    /**
     * Receives failures while locking, opening or closing the camera, and failures to resume the
     * preview after a focus capture.
     */
    interface SignificantErrorCallback {
        fun errorCallback(errorDescription: String)
    }
}
