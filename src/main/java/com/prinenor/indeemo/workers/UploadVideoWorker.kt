/*
 * Uploads a locally saved video entry in the background and registers it with the server. The
 * entry is loaded by its local id, and its stored transformation JSON decides which file on disk
 * to send: the original, the trimmed copy, the compressed copy, or the trimmed-then-compressed
 * copy. The worker then fetches an upload URL, uploads the file while reporting progress, and
 * submits the entry with the upload key. Outcomes reach the UI only through WorkerUtils
 * broadcasts: 4 while uploading, 0 on final success, -4 for a duplicate and -3 for any other
 * failure. Every return in doWork is Result.success(), so WorkManager never schedules a retry.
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
import com.prinenor.indeemo.services.IndeemoService
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.TemporaryThumbnailCache
import com.prinenor.indeemo.util.Utils
import com.prinenor.indeemo.util.VideoUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import java.io.File

class UploadVideoWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {


    companion object {
        val KEY_PROGRESS = "progress"
        val KEY_PROGRESS_CHANGED_EVENT = "progress_changed_event"
    }

    override fun doWork(): Result {

        // The entry's local id arrives under input key "i", and -1 marks a missing value.
        val id = inputData.getLong("i", -1)

        Log.e("", "doWork")

        // Both a missing id and 0 end the work at once, with no broadcast, because neither can
        // name a stored entry.
        if (id == -1L || id == 0L) {
            return Result.success()
        }

        Log.e("", "LOCAL_ID_FIELD_NAME $id")

        val dao = TweekabooApp.getDBHelper().getDao(Entry::class.java) as EntryDao

        val newMoment = TweekabooApp.getInstance().momentManager.getTweekabooMoment(id)

        // Points the rating back at its owning entry before the DAO refreshes the entry's
        // metadata, so the link is in place first.
        if (newMoment.entryRating != null) {
            newMoment.entryRating.entry = newMoment
        }
        dao.refreshMetadata(newMoment)

        Log.e("", "Adding entry with localId ${newMoment.localId}")

        val trans = newMoment.videoTransformation
        // A null or blank transformation leaves no file to pick, so the UI gets -3 with a message
        // and no network call is made.
        if (trans == null || newMoment.videoTransformation.isBlank()) {
            Handler(Looper.getMainLooper()).post {
                WorkerUtils.sendBroadcast(
                    newMoment,
                    -3,
                    "Video Transformation error"
                )
            }
            return Result.success()
        }

        Log.e("", newMoment.videoTransformation!!)
        val transformation: VideoTransformation = Gson().fromJson(
            newMoment.videoTransformation!!,
            VideoTransformation::class.java
        )

        Log.e(
            "Indeemo/",
            "Compression completed / id = ${newMoment.id} / sync status = ${newMoment.syncStatus}"
        )

        // Unlike the other broadcasts, this one is sent straight from the worker thread rather
        // than posted to the main looper.
        WorkerUtils.sendBroadcast(newMoment, 4)

        Log.e("", "Adding entry with localId ${newMoment.localId}")
        // The status is set only on the in-memory entry, and it is written to the database only by
        // the dao.update in the success path.
        newMoment.videoStatus = 4

        // An entry whose rating has rating_level -1000 is sent with rating id 0; any other entry
        // uses the rating id saved in preferences.
        val ratingId: Int =
            if (newMoment.entryRating != null && newMoment.entryRating!!.rating_level == -1000)
                0
            else
                TweekabooApp.getInstance().sharedPreferencesManager
                    .getRatingId(TweekabooApp.getContext())
        val userHash =
            SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext())

        // File choice, taking outputUri "a" with trimmed name T. If trimming is wanted and T
        // exists, T is used, or compressed(T) when compression is also wanted and that file
        // exists. Otherwise compressed(a) is used if compression is wanted and it exists.
        // Otherwise compressed(T) is used if trimming is wanted and that file exists, even though
        // T itself is gone. If none of these match, "a" is sent unchanged.
        var fileStringURL = transformation.outputUri

        val trimmedVideoName = VideoUtils.getTrimmedVideoName(fileStringURL)
        if (transformation.shouldTrim() && File(trimmedVideoName).exists()) {
            fileStringURL = trimmedVideoName
            val compressedVideoName = VideoUtils.getCompressedVideoName(trimmedVideoName)
            if (transformation.shouldCompress() && File(compressedVideoName)
                    .exists()
            ) {
                fileStringURL = compressedVideoName
            }
        } else if (transformation.shouldCompress() && File(VideoUtils.getCompressedVideoName(fileStringURL))
                .exists()
        ) {
            fileStringURL = VideoUtils.getCompressedVideoName(fileStringURL)
        } else if (transformation.shouldTrim() && File(
                VideoUtils.getCompressedVideoName(
                    trimmedVideoName
                )
            )
                .exists()
        ) {
            fileStringURL =
                VideoUtils.getCompressedVideoName(trimmedVideoName)
        }
        Log.e("", "fileStringURL $fileStringURL")

        try {
            // The request is only built here, and blockingGet below runs it on the worker thread.
            // Connectivity is checked before each blocking step, so an offline device fails fast
            // with -3.
            var uploadUrlRequest = TweekabooApp.getIndeemoService()
                .getUploadUrlAsync(userHash, fileStringURL)

            if (!Utils.isNetworkConnected(applicationContext)) {
                Handler(Looper.getMainLooper()).post {
                    WorkerUtils.sendBroadcast(
                        newMoment,
                        -3
                    )
                }
                return Result.success()
            }

            // The code goes deeper only for a successful response that has a body and data. Any
            // other response, including an empty result from blockingGet, falls through to the
            // generic -3 after this block.
            uploadUrlRequest.blockingGet()?.let { uploadData ->
                if (uploadData.isSuccessful && uploadData.body() != null) {
                    uploadData.body()?.let { uploadDataBody ->
                        if (uploadDataBody.data != null) {
                            // The key from the upload-URL response is passed to addNewEntryRequest
                            // later, and it ties the uploaded file to the new entry.
                            val key = uploadDataBody.data!!.key
                            val uploadURL = uploadDataBody.data!!.uploadURL

                            if (!Utils.isNetworkConnected(applicationContext)) {
                                Handler(Looper.getMainLooper()).post {
                                    WorkerUtils.sendBroadcast(
                                        newMoment,
                                        -3
                                    )
                                }
                                return Result.success()
                            }


                            // This call blocks until the upload ends and returns whether it
                            // succeeded. Each progress percentage is forwarded to the UI along the
                            // way.
                            val uploaded = TweekabooApp.getIndeemoService().uploadMediaFileWithProgressAsync(
                                fileStringURL,
                                uploadURL,
                                object : IndeemoService.OnFileUploadProgressUpdate {
                                    override fun onProgress(percentage: Int) {
                                        WorkerUtils.updateUIVideoProgress(newMoment, percentage)
                                    }
                                }
                            )
                            if (!uploaded) {
                                Handler(Looper.getMainLooper()).post {
                                    WorkerUtils.sendBroadcast(
                                        newMoment,
                                        -3
                                    )
                                }
                                return Result.success()
                            }

                            var addEntryRequest = TweekabooApp.getIndeemoService()
                                .addNewEntryRequest(
                                    newMoment,
                                    ratingId,
                                    fileStringURL,
                                    key
                                )
                            if (!Utils.isNetworkConnected(applicationContext)) {
                                Handler(Looper.getMainLooper()).post {
                                    WorkerUtils.sendBroadcast(
                                        newMoment,
                                        -3
                                    )
                                }
                                return Result.success()
                            }

                            addEntryRequest.blockingGet()?.let { addEntry ->
                                if (addEntry.isSuccessful && addEntry.body() != null) {
                                    // Success requires the response to hold an entry with an
                                    // attachment. Without one, control drops to the
                                    // duplicate-message check below.
                                    if (addEntry.body()!!.data?.entryData != null &&
                                        addEntry.body()!!.data?.entryData?.entry != null &&
                                        addEntry.body()!!.data?.entryData?.entry?.attachment != null
                                    ) {
                                        val video = addEntry.body()!!.data?.entryData?.entry?.attachment!!.video
                                        val entryId = addEntry.body()!!.data?.entryData?.entry?.id
                                        // The server's video value is cached under the local file
                                        // path only when present, so a null video leaves the cache
                                        // untouched.
                                        if (video != null) {
                                            TemporaryThumbnailCache.getInstance()
                                                .store(fileStringURL, video)
                                        }
                                        // Posted to the main thread: the local path and the server
                                        // video are stored on the attachment and saved, then the
                                        // final broadcast carries status 0 and the server entry
                                        // id.
                                        Handler(Looper.getMainLooper()).post {
                                            newMoment.attachment.normal = fileStringURL
                                            newMoment.attachment.video = video
                                            dao.update(newMoment)

                                            WorkerUtils.sendFinalBroadcast(
                                                newMoment,
                                                0,
                                                entryId!!
                                            )
                                            Log.e("", "Adding entry success")
                                        }
                                        // doWork returns here without waiting for the posted
                                        // block, so the database update may run after the worker
                                        // has finished.
                                        return Result.success()
                                    }
                                }

                                // The server's duplicate-upload message gets its own code, -4, so
                                // the UI can tell a repeat from a generic -3 failure.
                                if (addEntry.body() != null && addEntry.body()?.message != null && addEntry.body()?.message.equals(
                                        "_ERROR_WS_FAIL_TO_ADD_DUPLICATE_ENTRY_UPLOAD_HASH"
                                    )
                                ) {
                                    Log.e(
                                        "",
                                        "Adding entry failure _ERROR_WS_FAIL_TO_ADD_DUPLICATE_ENTRY_UPLOAD_HASH"
                                    )
                                    Handler(Looper.getMainLooper()).post {
                                        WorkerUtils.sendBroadcast(
                                            newMoment,
                                            -4
                                        )
                                    }
                                    return Result.success()
                                }
                            }
                        } else {
                            Handler(Looper.getMainLooper()).post {
                                WorkerUtils.sendBroadcast(
                                    newMoment,
                                    -3,
                                    uploadDataBody.message
                                )
                            }
                            return Result.success()
                        }
                    }
                }
            }
            // Reached by every response outcome not handled above. It reports a generic -3 and
            // still returns success.
            Log.e("", "Result.failure()")
            Handler(Looper.getMainLooper()).post {
                WorkerUtils.sendBroadcast(
                    newMoment,
                    -3
                )
            }
            return Result.success()

        } catch (e: Exception) {
            // Any exception thrown in the try block is recorded to Crashlytics and logged. The UI
            // then gets -3 with the exception's localized message, and the work is still reported
            // as a success, so it is not retried.
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e(
                "Indeemo/",
                "Upload failed / id = ${newMoment.id} / sync status = ${newMoment.syncStatus}"
            )
            Log.e("", "Video upload error: ", e)
            Handler(Looper.getMainLooper()).post {
                WorkerUtils.sendBroadcast(
                    newMoment,
                    -3,
                    "Video Upload failed: ${e.localizedMessage}"
                )
            }
            return Result.success()
        }
    }
}
