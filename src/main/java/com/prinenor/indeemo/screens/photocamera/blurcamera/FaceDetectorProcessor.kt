/*
 * Runs ML Kit face detection on bitmaps, passes each result list to a caller-supplied handler and
 * keeps latency and frames-per-second statistics. processImageBitmap stores the handler, wraps the
 * bitmap and hands the detector's task to setUpListener, whose success listener runs through a
 * ScopedExecutor over the main thread, updates the statistics and then calls the handler. A Timer
 * thread copies the per-second frame count into framesPerSecond each second, sharing that counter
 * under the object's lock. After stop, processImageBitmap returns without detecting.
 */
package com.prinenor.indeemo.screens.photocamera.blurcamera

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

/**
 * Base class for a processor that works with [FaceDetector].
 */
open class FaceDetectorProcessor(context: Context) {
  private val detector: FaceDetector
  private val fpsTimer = Timer()
  private val executor: ScopedExecutor

  private var isShutdown = false
  private var framesPerSecond = 0

  private var latestImage: ByteBuffer? = null
  private var latestImageMetaData: FrameMetadata? = null
  private var processingImage: ByteBuffer? = null
  private var processingMetaData: FrameMetadata? = null

  /**
   * Counts successful frames since the last reset; at 500 every latency statistic is reset, so the
   * totals cover at most 500 frames.
   */
  internal var numRuns = 0
  // Frame count that have been processed so far in an one second interval to calculate FPS.
  internal var frameProcessedInOneSecondInterval = 0
  internal var totalFrameMs = 0L
  internal var maxFrameMs = 0L
  /**
   * Minimums start at Long.MAX_VALUE so the first min() takes the real latency.
   */
  internal var minFrameMs = Long.MAX_VALUE
  internal var totalDetectorMs = 0L
  internal var maxDetectorMs = 0L
  internal var minDetectorMs = Long.MAX_VALUE

  /**
   * Overwritten by each processImageBitmap call, so a result finishing after a newer call goes to
   * the newest handler.
   */
  private var faceDetectionHandler: (List<Face>) -> Unit = {}
  init {

    // CLASSIFICATION_MODE_ALL adds smile and eyes-open probabilities, and enableTracking gives
    // faces tracking ids across frames.
    val faceDetectorOptions = FaceDetectorOptions.Builder()
      .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
      .enableTracking()
      .build()
    detector = FaceDetection.getClient(faceDetectorOptions)
    executor = ScopedExecutor(TaskExecutors.MAIN_THREAD)

    minFrameMs = Long.MAX_VALUE
    minDetectorMs = Long.MAX_VALUE

    // Every second, keep the frame count of the past second as the FPS value.
    fpsTimer.scheduleAtFixedRate(
      object : TimerTask() {
        // Runs first at once and then every 1000 ms on the Timer's own thread.
        override fun run() {
          // Takes the same lock the success listener uses when incrementing, so no frame is lost
          // between reading and zeroing the count.
          synchronized(this@FaceDetectorProcessor) {
            framesPerSecond = frameProcessedInOneSecondInterval
            frameProcessedInOneSecondInterval = 0
          }
        }
      }, 0,1000)
  }

  fun processImageBitmap(
    bitmap: Bitmap,
    faceDetectionHandler: (List<Face>) -> Unit){
    this.faceDetectionHandler = faceDetectionHandler
    // Taken before the InputImage is built, so frame latency includes that work.
    val frameStartMs = SystemClock.elapsedRealtime()
    if (isShutdown) {
      return
    }
    // Rotation 0 treats the bitmap as already upright.
    val image = InputImage.fromBitmap(bitmap, 0)
    val task =  requestDetectInImage(
      image,
      frameStartMs)

    task.addOnCompleteListener { }
  }

  private fun requestDetectInImage(
    image: InputImage,
    frameStartMs: Long
  ): Task<List<Face>> {
    return setUpListener(
      detectInImage(image), frameStartMs)
  }

  private fun requestDetectInImage(
    image: MlImage,
    frameStartMs: Long
  ): Task<List<Face>> {
    return setUpListener(
      detectInImage(image), frameStartMs)
  }

  private fun setUpListener(
    task: Task<List<Face>>,
    frameStartMs: Long
  ): Task<List<Face>> {
    // The detection task is already started when this runs, so for a frame starting at 1000 ms,
    // detector start 1005 ms and end 1040 ms, frame latency is 40 and detector latency 35.
    val detectorStartMs = SystemClock.elapsedRealtime()
    return task
      .addOnSuccessListener(
        executor
      ) { results: List<Face> ->
        val endMs: Long = SystemClock.elapsedRealtime()
        val currentFrameLantencyMs: Long = endMs - frameStartMs
        val currentDetectorLatencyMs: Long = endMs - detectorStartMs

        // Resetting before counting makes the 501st frame start a new window with numRuns at 1.
        if (numRuns >= 500) {
          resetLatencyStats()
        }
        numRuns++
        synchronized(this@FaceDetectorProcessor) {
          frameProcessedInOneSecondInterval++
        }
        totalFrameMs += currentFrameLantencyMs
        maxFrameMs = max(currentFrameLantencyMs, maxFrameMs)
        minFrameMs = min(currentFrameLantencyMs, minFrameMs)
        totalDetectorMs += currentDetectorLatencyMs
        maxDetectorMs = max(currentDetectorLatencyMs, maxDetectorMs)
        minDetectorMs = min(currentDetectorLatencyMs, minDetectorMs)

        // The handler runs before onSuccess, whose body is empty.
        this@FaceDetectorProcessor.faceDetectionHandler(results)
        onSuccess(results)
      }
      .addOnFailureListener(
        executor
      ) { e: Exception ->
        Log.d(TAG, "Failed to process. Error: " + e.localizedMessage)
        e.printStackTrace()
        // The error is logged twice, at debug level here and at error level in onFailure.
        onFailure(e)
      }
  }


  fun stop() {
    executor.shutdown()
    // Once set, later processImageBitmap calls return early.
    isShutdown = true
    resetLatencyStats()
    fpsTimer.cancel()
    detector.close()
  }

  internal fun resetLatencyStats() {
    numRuns = 0
    totalFrameMs = 0
    maxFrameMs = 0
    minFrameMs = Long.MAX_VALUE
    totalDetectorMs = 0
    maxDetectorMs = 0
    minDetectorMs = Long.MAX_VALUE
  }

  /**
   * Default result is a failed task with INVALID_ARGUMENT, which the MlImage overload of
   * requestDetectInImage passes to the failure listener.
   */
  protected open fun detectInImage(image: MlImage): Task<List<Face>> {
    return Tasks.forException(
      MlKitException(
        "MlImage is currently not demonstrated for this feature",
        MlKitException.INVALID_ARGUMENT
      )
    )
  }

  /**
   * Chosen over the MlImage overload for InputImage arguments; it runs the detector built in init.
   */
  private fun detectInImage(image: InputImage): Task<List<Face>> {
    return detector.process(image)
  }

  protected open fun isMlImageEnabled(context: Context?): Boolean {
    return false
  }

  private fun onFailure(e: Exception) {
    Log.e("FACEDECTOR", e.localizedMessage ?: e.toString())
  }


  internal fun onSuccess(faces: List<Face>){
  }

  companion object {
    private const val TAG = "FaceDetectorProcessor"
  }
}
