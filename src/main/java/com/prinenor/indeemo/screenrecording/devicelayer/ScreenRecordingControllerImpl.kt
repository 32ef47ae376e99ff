/*
 * Drives screen recording for the domain layer through a MediaProjectionScreenRecorder.
 * initScreenRecorder builds an output path and configures the recorder, toggleScreenRecording
 * starts or stops it, and togglePauseScreenRecording pauses or resumes it. Recorder state changes
 * are pushed into a subject, mapped to domain states, and exposed by getStateChangeEvents. When
 * permission is missing, a capture intent is sent over RxEventBus and a one-shot subscription
 * waits for the reply, then sets up the projection and toggles again. With permission,
 * initScreenRecorder must have run before a toggle, or the toggle fails.
 */
package com.prinenor.indeemo.screenrecording.devicelayer

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.media.MediaRecorder
import android.util.Log
import android.view.WindowManager

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.screenrecording.domainlayer.ScreenRecordingState
import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration
import com.prinenor.indeemo.screenrecording.domainlayer.core.RxEventBus
import com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters.ScreenRecordingController
import com.prinenor.indeemo.screenrecording.presentationlayer.overlay.ScreenRecordingOverlayService
import com.prinenor.indeemo.util.FileUtils

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

class ScreenRecordingControllerImpl(
    private val screenRecorder: MediaProjectionScreenRecorder,
    private val windowManager: WindowManager,
    private val screenRecordingOverlayService: ScreenRecordingOverlayService
) : ScreenRecordingController{
    var TAG = "ScreenRecordingControllerImpl"

    companion object {
        const val VIDEO_FRAME_RATE = 30
    }

    /**
     * Stays null until initScreenRecorder runs, then holds the newest output path.
     */
    override var currentVideoPath: String? = null
    /**
     * Holds the pending permission-reply listener, so that each new request can dispose the
     * previous one.
     */
    private var permissionSubscription: Disposable? = null
    /**
     * A PublishSubject replays nothing, so subscribers see only later changes; getState gives the
     * current value.
     */
    private val screenRecorderStateSubject: PublishSubject<ScreenRecordingState> =
        PublishSubject.create()

    /**
     * Read again on every access, not cached.
     */
    private val screenRecordingCacheDirectory: String
        get() = FileUtils.getMediaXDirectoryPath()

    init {
        // Set once at construction so that every recorder state change reaches the subject.
        screenRecorder.stateChangeListener = { screenRecorderState ->
            screenRecorderStateSubject.onNext(screenRecorderState.mapToDomain())
        }
    }

    override fun getState(): ScreenRecordingState
        = screenRecorder.state.mapToDomain()

    fun onDestroy() {
        screenRecorder.onDestroy()
    }

    override fun initScreenRecorder(videoConfiguration: VideoConfiguration) {
        val screenSize = Point()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealSize(screenSize)
        val configuration = videoConfiguration.copy()
        // Path is directory, generated name and "sr.mp4" joined, e.g. a name "abc" gives
        // <dir>abcsr.mp4.
        currentVideoPath = "$screenRecordingCacheDirectory${FileUtils.getVideoName()}sr.mp4"
        // Parent directories are created before the recorder receives the path.
        FileUtils.createDirsForFile(currentVideoPath)
        // Microphone audio and surface video are encoded H.264/AAC into MPEG-4. Bit rates, sample
        // rate and the microphone flag come from the copied configuration, while frame rate is
        // fixed at VIDEO_FRAME_RATE.
        currentVideoPath?.let { path ->
            screenRecorder.init(
                MediaRecorder.AudioSource.MIC,
                MediaRecorder.VideoSource.SURFACE,
                MediaRecorder.OutputFormat.MPEG_4,
                path,
                MediaRecorder.VideoEncoder.H264,
                MediaRecorder.AudioEncoder.AAC,
                configuration.audioBitRate,
                configuration.audioSamplingRate,
                configuration.videoBitRate,
                VIDEO_FRAME_RATE,
                configuration.isMicrophoneAllowed
            )
        }
    }

    override fun getStateChangeEvents(): Observable<ScreenRecordingState> = screenRecorderStateSubject

    override fun toggleScreenRecording(): Completable {
        // Runs only on subscription, and any thrown IllegalStateException becomes the
        // Completable's error. Without permission it only starts the request, whose reply handler
        // calls this method again.
        return Completable.fromCallable {
            if (!screenRecorder.state.hasPermission) {
                // MediaProjectionScreenRecorder must ask for permission
                requestScreenRecordingPermission(screenRecorder.createScreenCaptureIntent())
                screenRecorder.state
                Unit
            } else {
                // Checks run in order: permission, then initialization, then readiness.
                if (!screenRecorder.state.isInitialized) {
                    throw IllegalStateException("Screen recorder is not initialized")
                }
                val state: ScreenRecorderState = screenRecorder.state
                if (!state.canRecord) {
                    throw IllegalStateException("Screen recorder is not ready yet")
                }
                if (state.isRecording) {
                    screenRecorder.stop()
                } else {
                    screenRecorder.start()
                }
            }
        }
    }

    val hasPermission: Boolean
        get() = screenRecorder.state.hasPermission

    /**
     * The request and the reply carry different action values, and take(1) ends listening after
     * the first reply. Any code other than RESULT_OK, including the -999 default when the extra is
     * absent, leaves the recorder untouched. On success the overlay is started in the foreground,
     * the projection is set up, and the toggle is retried, now taking the permitted branch.
     */
    fun requestScreenRecordingPermission(permissionIntent: Intent){
        // Ask for the screen capture permission over the event bus and wait for the result
        permissionIntent.putExtra("indeemo.key.action", "indeemo.action.screenrecordingpermissionrequest")
        RxEventBus.send(permissionIntent)
        // Disposing first keeps an earlier pending request from also reacting to this reply.
        permissionSubscription?.dispose()
        permissionSubscription = RxEventBus
            .get(Intent::class.java)
            .filter { i: Intent -> i.getStringExtra("indeemo.key.action") == "indeemo.action.screenrecordingpermission" }
            .take(1)
            .doOnError { e: Throwable ->
                Log.e(TAG, e.localizedMessage)
                throw e
            }
            .subscribe { intent: Intent ->
                val resultCode = intent.getIntExtra("indeemo.key.permissionresult", -999)
                if (resultCode == Activity.RESULT_OK) {
                    screenRecordingOverlayService.startMyOwnForeground()
                    screenRecorder.setupMediaProjection(intent)
                    toggleScreenRecording().subscribe({}, { e -> Log.e(TAG, e.localizedMessage, e) })
                }
            }
    }

    /**
     * Builds its own capture intent. On RESULT_OK it sets up the projection only while the
     * recorder still lacks permission. It then waits 500 ms on a coroutine and toggles on the main
     * activity's UI thread; with no main activity, nothing is toggled.
     */
    fun requestScreenRecordingPermission() {
        // Ask for the screen capture permission over the event bus and wait for the result
        val permissionIntent: Intent = screenRecorder.createScreenCaptureIntent()
        permissionIntent.putExtra("indeemo.key.action", "indeemo.action.screenrecordingpermissionrequest")
        RxEventBus.send(permissionIntent)
        permissionSubscription?.dispose()
        permissionSubscription = RxEventBus
            .get(Intent::class.java)
            .filter { i: Intent -> i.getStringExtra("indeemo.key.action") == "indeemo.action.screenrecordingpermission" }
            .take(1)
            .doOnError { e: Throwable ->
                Log.e(TAG, e.localizedMessage)
                throw e
            }
            .subscribe { intent: Intent ->
                val resultCode = intent.getIntExtra("indeemo.key.permissionresult", -999)
                if (resultCode == Activity.RESULT_OK) {
                    if(!screenRecorder.state.hasPermission) {

                        screenRecordingOverlayService.startMyOwnForeground()

                        screenRecorder.setupMediaProjection(intent)
                    }
                    GlobalScope.async {
                        delay(500)
                        TweekabooApp.getInstance().mainActivity?.runOnUiThread {
                            // This runs on the UI thread
                            toggleScreenRecording().subscribe({}, { e -> Log.e(TAG, e.localizedMessage, e) })
                        }
                    }
                }
            }
    }

    /**
     * Requires an active recording, and isPaused then picks pause or resume, so repeated calls
     * alternate.
     */
    override fun togglePauseScreenRecording(): Completable
       = Completable.fromCallable {
            val state: ScreenRecorderState = screenRecorder.state
            if (!state.isRecording) {
                throw IllegalStateException("Screen recorder is not recording, so it can't be paused/resumed")
            } else if (!state.isPaused) {
                screenRecorder.pause()
            } else {
                screenRecorder.resume()
            }
        }

    /**
     * Deletes each file in the cache directory whose name contains the recorder's temporary-video
     * marker; other files stay, and delete() results are ignored.
     */
    override fun deleteTmpFiles(): Completable {
        return Completable.fromCallable {
            File(screenRecordingCacheDirectory)
                .listFiles()!!
                .filter { it.name.contains(MediaProjectionScreenRecorder.tmpVideoIdentifier) }
                .forEach { it.delete() }
        }
    }
}
