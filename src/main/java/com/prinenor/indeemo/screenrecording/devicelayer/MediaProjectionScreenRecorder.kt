/*
 * Records the screen through a MediaProjection and a ScreenRecorder, keeping a ScreenRecorderState
 * that every public action checks and replaces, with each change pushed to stateChangeListener.
 * Callers run init with the encoding settings, then setupMediaProjection with a granted capture
 * intent; the recorder is then built on a background thread, which reads displaySize, set only by
 * init. Pause quits the recorder, resume builds one writing to a new temporary file, and stop
 * merges all temporary files and releases the projection.
 */
package com.prinenor.indeemo.screenrecording.devicelayer

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.screenrecording.screenrecorder.AudioEncodeConfig
import com.prinenor.indeemo.screenrecording.screenrecorder.MicRecorder
import com.prinenor.indeemo.screenrecording.screenrecorder.ScreenRecorder
import com.prinenor.indeemo.screenrecording.screenrecorder.VideoEncodeConfig
import com.prinenor.indeemo.screenrecording.screenrecorder.VideoEncoder
import com.prinenor.indeemo.screenrecording.domainlayer.core.RxEventBus
import com.prinenor.indeemo.util.VideoUtils
import kotlin.math.min

class MediaProjectionScreenRecorder(
    private val projectionManager: MediaProjectionManager,
    private val windowManager: WindowManager
) {
    /**
     * Handed to each ScreenRecordingPauseManager that init creates.
     */
    private val mediaMerger = MediaMerger()
    private val screenDensity: Int
    private var mediaProjection: MediaProjection? = null
    /**
     * Set by init; resume swaps in a copy whose output path is the next temporary file.
     */
    private var config: ScreenRecordingConfiguration? = null
    /**
     * Set only in configureMediaRecorder; setupRecorder throws if it runs before init.
     */
    private lateinit var displaySize: Size
    /**
     * One per init, holding the temporary file list; stop clears it.
     */
    private var pauseManager: ScreenRecordingPauseManager? = null
    /**
     * The live recorder; null before setup finishes and after pause or stop until setupRecorder
     * runs again.
     */
    private var sRecorder: ScreenRecorder? = null
    /**
     * Changed only through set_state, so the listener sees every change.
     */
    private var _state: ScreenRecorderState = initialScreenRecorderState()
    /**
     * Called synchronously on whichever thread changes the state.
     */
    var stateChangeListener: ((ScreenRecorderState) -> Unit)? = null

    val state: ScreenRecorderState get() = _state

    /**
     * Density is read once, at construction, from the default display.
     */
    init {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenDensity = displayMetrics.densityDpi
    }

    private fun set_state(value: ScreenRecorderState) {
        _state = value
        stateChangeListener?.invoke(value)
    }

    fun onDestroy() {
        destroyMediaProjection()
    }

    fun createScreenCaptureIntent(): Intent = projectionManager.createScreenCaptureIntent()

    /**
     * Releases any earlier projection first and throws IllegalStateException if the manager
     * returns none. canRecord turns true while the recorder is still being built on the new
     * thread.
     */
    fun setupMediaProjection(permissionIntent: Intent) {
        destroyMediaProjection()
        mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, permissionIntent)
            ?: throw IllegalStateException("Invalid screen recording permission")
        set_state(state.copy(canRecord = true))
        Thread(Runnable { setupRecorder() }).start()
    }

    /**
     * Starts a session: a fresh pause manager, its first temporary file as the output, and the
     * display's full real size as video size. Nothing is encoded yet; setupRecorder builds the
     * encoders later.
     */
    fun init(
        audioSource: Int,
        videoSource: Int,
        outputFormat: Int,
        outputFilePath: String,
        videoEncoder: Int,
        audioEncoder: Int,
        audioBitRate: Int,
        audioSamplingRate: Int,
        videoEncodingBitRate: Int,
        videoFrameRate: Int,
        isMicrophoneEnabled: Boolean
    ) {
        pauseManager = ScreenRecordingPauseManager(mediaMerger, outputFilePath)
        val tmpPath = pauseManager?.generateTmpVideoPath() ?: outputFilePath
        pauseManager?.tmpVideosList?.add(tmpPath)
        val videoSize = Point()
        windowManager.defaultDisplay.getRealSize(videoSize)
        config = ScreenRecordingConfiguration(
            audioSource,
            videoSource,
            outputFormat,
            tmpPath,
            Size(videoSize.x, videoSize.y),
            videoEncoder,
            audioEncoder,
            audioBitRate,
            audioSamplingRate,
            videoEncodingBitRate,
            videoFrameRate,
            isMicrophoneEnabled
        )
        configureMediaRecorder(config!!)
        set_state(state.copy(isConfigured = true))
    }

    private fun configureMediaRecorder(config: ScreenRecordingConfiguration) {
        this.config = config
        displaySize = config.videoSize
    }

    /**
     * Runs on a background thread from setupMediaProjection and directly from resumeScreenSharing.
     * It picks AVC and AAC codecs, derives encoder settings from config, then on the main
     * activity's UI thread wraps them with the projection into a new ScreenRecorder.
     */
    private fun setupRecorder() {
        val displaySize = displaySize
        val mediaCodec = VideoUtils.selectVideoCodec(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            displaySize.width,
            displaySize.height
        )
        val vCodecName = mediaCodec.name
        val videoEncodeConfig = config?.let {
            val mVH = VideoUtils.maxSupportedHeight(mediaCodec, MediaFormat.MIMETYPE_VIDEO_AVC)
            val mVW = VideoUtils.maxSupportedWidth(mediaCodec, MediaFormat.MIMETYPE_VIDEO_AVC)
            // Fits the codec limits while keeping the screen's aspect ratio: a 1080x2340 screen
            // with a 1088x1920 limit gives ratio 2.1667, height 1920 and width 886, encoded as
            // 880x1920. Only when the width still exceeds the limit is the height derived from the
            // capped width.
            val aspectRatio = displaySize.height / displaySize.width.toFloat()
            var h = min(mVH, displaySize.height).toFloat()
            var w = (h / aspectRatio).toInt()
            if (w > mVW) {
                w = mVW
                h = w * aspectRatio
            }
            // Dimensions rounded down to a multiple of 10
            VideoEncodeConfig(
                w / 10 * 10,
                h.toInt() / 10 * 10,
                it.videoEncodingBitRate,
                it.videoFrameRate,
                1,
                vCodecName,
                MediaFormat.MIMETYPE_VIDEO_AVC,
                null
            )
        }
        val aCodecName =
            VideoUtils.selectCodec(MediaFormat.MIMETYPE_AUDIO_AAC).name

        val audioEncodeConfig =
            config?.let {
                AudioEncodeConfig(
                    aCodecName,
                    MediaFormat.MIMETYPE_AUDIO_AAC,
                    it.audioBitRate,
                    it.audioSamplingRate,
                    1,
                    1
                )
            }

        val encoder = VideoEncoder(videoEncodeConfig)
        // Without a config there are no audio settings, so no microphone recorder is made.
        val micEncoder = audioEncodeConfig?.let { MicRecorder(it) }
        // With no main activity nothing below runs and sRecorder keeps its previous value.
        val activity = TweekabooApp.getInstance().mainActivity
        activity?.runOnUiThread(Runnable {
            if (encoder == null) {
                val errorIntent = Intent()
                errorIntent.putExtra(
                    "indeemo.key.action",
                    "indeemo.action.screenrecordingerror"
                )
                errorIntent.putExtra(
                    "indeemo.key.errordescription",
                    "Can't initialize video encoder"
                )
                RxEventBus.send(errorIntent)
            }
            // Built only when config is set; a missing video setting gives size 0x0.
            sRecorder = config?.let {
                ScreenRecorder(
                    encoder,
                    micEncoder,
                    videoEncodeConfig?.width ?: 0,
                    videoEncodeConfig?.height ?: 0,
                    1,
                    mediaProjection,
                    it.outputFilePath,
                    it.isMicrophoneEnabled
                )
            }
            sRecorder?.setCallback(object : ScreenRecorder.Callback {
                override fun onStart() {}
                override fun onRecording(presentationTimeUs: Long) {}
                // Normal stops and errors with a null or empty message are ignored; other errors
                // appear in a dismissible alert on the current activity.
                override fun onStop(error: Throwable?) {
                    if (error == null || error.message.isNullOrEmpty()) return
                    TweekabooApp.getInstance().mainActivity.runOnUiThread(
                        Runnable {
                            val mBuilder = AlertDialog.Builder(
                                TweekabooApp.getInstance().currentActivity
                            )
                                .setMessage(error.localizedMessage)
                                .setCancelable(true)
                                .setNegativeButton(
                                    R.string.button_ok,
                                ) { dialog, which -> }
                            mBuilder.create().show()
                        })
                }
            })
            // When resume runs on the UI thread the state is still paused here, so
            // resumeScreenSharing starts the recorder itself and it is not started twice.
            if (state.isRecording && !state.isPaused) {
                shareScreen()
            }
        })
    }

    /**
     * Does nothing unless recording is possible and not already running; returns the resulting
     * state either way.
     */
    fun start(): ScreenRecorderState {
        // canRecord is set only by setupMediaProjection. shareScreen does nothing while sRecorder
        // is null; the recorder then starts once it is set up.
        if (state.canRecord && !state.isRecording) {
            shareScreen()
            set_state(state.copy(isRecording = true))
        }
        return state
    }

    /**
     * A paused recorder was already quit. Once files are merged and the pause manager and
     * projection are dropped, another recording needs init and setupMediaProjection again.
     */
    fun stop(): ScreenRecorderState {
        if (state.isRecording) {
            if (!state.isPaused) {
                stopScreenSharing()
            }
            pauseManager?.mergeTmpFiles()
            pauseManager = null
            destroyMediaProjection()
            set_state(initialScreenRecorderState())
        }
        return state
    }

    /**
     * Only quits the recorder; its temporary file stays in the list, and nothing is written until
     * resume.
     */
    fun pause(): ScreenRecorderState {
        if (state.isRecording && !state.isPaused) {
            pauseScreenSharing()
            set_state(state.copy(isPaused = true))
        }
        return state
    }

    /**
     * Each pause and resume adds one more temporary file for stop to merge.
     */
    fun resume(): ScreenRecorderState {
        if (state.isRecording && state.isPaused) {
            resumeScreenSharing()
            set_state(state.copy(isPaused = false))
        }
        return state
    }

    private fun shareScreen() {
        sRecorder?.start()
    }

    private fun stopScreenSharing() {
        // Nulling it makes shareScreen a no-op until setupRecorder assigns a new recorder.
        sRecorder?.quit()
        sRecorder = null
    }

    private fun destroyMediaProjection() {
        // With no projection held only the log line runs, so repeated calls do nothing more.
        if (mediaProjection != null) {
            mediaProjection?.stop()
            mediaProjection = null
        }
        Log.e("Indeemo/", "MediaProjection Stopped")
    }

    private fun pauseScreenSharing() {
        stopScreenSharing()
    }

    /**
     * Does nothing without a pause manager or config. Otherwise the config points at a fresh
     * temporary path, registered in the pause manager before the new recorder is built and
     * started.
     */
    private fun resumeScreenSharing() {
        val tmpOutput = pauseManager?.generateTmpVideoPath()
        config?.let {
            if (tmpOutput != null) {
                val newConfig = it.copy(outputFilePath = tmpOutput)
                configureMediaRecorder(newConfig)
                pauseManager?.tmpVideosList?.add(tmpOutput)
                // On the UI thread (the overlay's button) the new recorder is assigned at once.
                setupRecorder()
                shareScreen()
            }
        }
    }

    companion object {
        /**
         * Returns the fixed text tmp on every read.
         */
        val tmpVideoIdentifier get() = "tmp"
    }
}
