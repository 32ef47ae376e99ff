/*
 * Runs the video step for one stored entry in the background. It reads the entry's local id from
 * the input data, loads and refreshes the entry, parses its JSON transformation and passes it to
 * VideoUtils.transform with two callback objects, one for the trim stage and one for the compress
 * stage. The callbacks and the early exits report to the UI through WorkerUtils broadcasts posted
 * to the main looper. Progress updates go straight through from whichever thread calls the
 * callback. The entry's saved videoStatus decides whether the job starts fresh or resumes after a
 * trim that has already finished.
 */
package com.prinenor.indeemo.workers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.dao.EntryDao
import com.prinenor.indeemo.models.Entry
import com.prinenor.indeemo.models.VideoTransformation
import com.prinenor.indeemo.util.VideoUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

/**
 * Loads the entry for the given local id, then trims and/or compresses its video with
 * VideoUtils.transform. Progress and outcome go out as broadcasts, mostly on the main thread.
 * Every path returns success, so WorkManager never retries this work.
 */
public class ProcessVideoWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {

        // The key "i" holds the local id, and a missing key yields -1; both -1 and 0 skip all work
        // and fall through to the final success.
        val localId = inputData.getLong("i", -1)

        Log.e("", "doWork")

        if (localId != -1L && localId != 0L) {

            Log.e("", "LOCAL_ID_FIELD_NAME " + localId)

            val entryDao = TweekabooApp.getDBHelper().getDao(Entry::class.java) as EntryDao

            val entry =
                TweekabooApp.getInstance().momentManager.getTweekabooMoment(localId)
            // Points the rating back at its owning entry; this is skipped when the entry has no
            // rating.
            entry.entryRating?.entry = entry

            // The entry is refreshed through the DAO before videoTransformation and converted are
            // read below.
            entryDao.refreshMetadata(entry)

            Log.e("", "Adding entry with localId " + entry.localId)

            val videoTransformationJson = entry.videoTransformation

            // A null or whitespace-only transformation string cannot be parsed, so it is broadcast
            // as -3 and nothing runs; an entry already flagged converted gets the code 4 broadcast
            // instead and is also left alone.
            if (videoTransformationJson == null || videoTransformationJson.isBlank()) {

                Handler(Looper.getMainLooper()).post { WorkerUtils.sendBroadcast(entry, -3, "Video Transformation error") }
                return Result.success()
            } else if (entry.converted) {
                Handler(Looper.getMainLooper()).post {
                    WorkerUtils.sendBroadcast(
                        entry,
                        4
                    )
                }
                return Result.success()
            }

            Log.e("", videoTransformationJson)

            // vt is a var because the resume branch replaces it with the result of
            // mutate().build() before changing its input.
            var vt = Gson().fromJson<VideoTransformation>(
                videoTransformationJson,
                VideoTransformation::class.java
            )

            // Callbacks for the compress stage: completion broadcasts 4, and failure broadcasts -2
            // with the message from VideoUtils.
            val compressionHandler = object : VideoUtils.Handler {
                override fun success() {
                    Log.e(
                        "Indeemo/",
                        "Compression completed / id = " + entry.id + " / sync status = " + entry.syncStatus
                    )
                    Log.e("", "Adding entry with localId " + entry.localId)
                    Handler(Looper.getMainLooper()).post {
                        WorkerUtils.sendBroadcast(
                            entry,
                            4
                        )
                    }
                }

                override fun onProgressChanged(progress: Int) {
                    // Adds 10 to compress-stage progress, so a report of 50 reaches the UI as 60,
                    // while trim-stage progress is passed on unchanged.
                    WorkerUtils.updateUIVideoProgress(entry, progress + 10)
                }

                override fun fail(localizedErrorMessage: String) {
                    Log.e(
                        "Indeemo/",
                        "Compression failed / id = " + entry.id + " / sync status = " + entry.syncStatus
                    )
                    Log.e("", "Video moment error")
                    Handler(Looper.getMainLooper()).post {
                        WorkerUtils.sendBroadcast(entry, -2, "Compression failed: $localizedErrorMessage")
                    }
                }
            }

            // Callbacks for the trim stage; failure broadcasts -1 with the message from
            // VideoUtils.
            val trimmingHandler = object : VideoUtils.Handler {
                override fun success() {
                    // Only when a compress stage follows does success set videoStatus to 2 and
                    // broadcast it on the main thread, and 2 is the value the resume branch below
                    // checks for.
                    if (vt.shouldCompress()) {
                        Handler(Looper.getMainLooper()).post {
                            entry.videoStatus = 2
                            WorkerUtils.sendBroadcast(
                                entry,
                                2
                            )
                        }
                    }
                    Log.e(
                        "Indeemo/",
                        "Trimming completed / id = " + entry.id + " / sync status = " + entry.syncStatus
                    )
                }

                override fun onProgressChanged(progress: Int) {
                    WorkerUtils.updateUIVideoProgress(entry, progress)
                }

                override fun fail(localizedErrorMessage: String) {
                    Log.e(
                        "Indeemo/",
                        "Trimming failed / id = " + entry.id + " / sync status = " + entry.syncStatus
                    )
                    Handler(Looper.getMainLooper()).post {
                        WorkerUtils.sendBroadcast(entry, -1, "Trimming failed: $localizedErrorMessage")
                    }
                }
            }

            try {
                val videoStatus = entry.videoStatus
                Log.e(
                    "Indeemo/",
                    "videoStatus = " + videoStatus + " / videoErrorStatus = " + entry.videoErrorStatus
                )
                // Because videoStatus is an integer, the range 1 < status <= 2 matches only 2, and
                // this branch also requires that trimming was requested.
                if (vt.shouldTrim() && videoStatus > 1 && videoStatus <= 2) {
                    // in case if trimming finished before and compression has been stopped
                    Log.e(
                        "Indeemo/",
                        "Continuation video transforming (trimming done) / videoStatus = $videoStatus / id = ${entry.localId}"
                    )
                    Log.e(
                        "Indeemo/",
                        "Continuation video transforming (trimming done) / videoStatus = $videoStatus / id = ${entry.localId}"
                    )

                    vt = vt.mutate().build()
                    // The trimmed file named from the output URI becomes the new input, and the
                    // trim-success callback is fired by hand so the status-2 broadcast goes out
                    // again before transform runs.
                    vt.setInputVideoUri(VideoUtils.getTrimmedVideoName(vt.outputUri))
                    trimmingHandler.success()
                    VideoUtils.transform(vt, trimmingHandler, compressionHandler)
                } else if (videoStatus > 2 && videoStatus <= 4 && !vt.shouldTrim()) {
                    // in case if compression has been stopped before
                    Log.e(
                        "Indeemo/",
                        "Continuation video transforming (compression done) / videoStatus = " + entry.videoStatus + " / id = " + entry.localId
                    )
                    // Reached when no trimming is requested and videoStatus is 3 or 4; the parsed
                    // transformation is passed to transform as it is.
                    VideoUtils.transform(vt, trimmingHandler, compressionHandler)
                } else {
                        // Fresh start: when trimming is requested, videoStatus becomes 1 and is
                        // broadcast before transform, while compress-only jobs skip this step.
                        if (vt.shouldTrim() && entryDao != null) {
                            entry.videoStatus = 1
                            Handler(Looper.getMainLooper()).post{
                                WorkerUtils.sendBroadcast(
                                    entry,
                                    1
                                )
                            }
                        }
                    // Shrink video if possible
                    Log.e(
                        "Indeemo/",
                        "Starting video transforming / videoStatus = " + videoStatus + " / id = " + entry.localId
                    )
                    VideoUtils.transform(vt, trimmingHandler, compressionHandler)
                }

                Log.e("", "Result.success()")
                // Success is returned as soon as transform returns, and outcomes are reported only
                // through the callbacks above.
                return Result.success()
            } catch (e: Exception) {
                // An exception thrown inside the try block is recorded with Crashlytics and
                // broadcast as -2 with its stack trace and message, and the worker still returns
                // success.
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e(
                    "Indeemo/",
                    "Compression failed / id = " + entry.id + " / sync status = " + entry.syncStatus
                )

                Handler(Looper.getMainLooper()).post {
                    WorkerUtils.sendBroadcast(
                        entry,
                        -2,
                        "Compression failed: " + Log.getStackTraceString(e) + e.localizedMessage
                    )
                }

                Log.e("", "Video moment error: ", e)
                return Result.success()
            }

        }

        return Result.success()
    }
}
