/*
 * Uploads one locally stored photo entry in the background. It loads the entry by the local id in
 * the input data, checks that the photo file decodes, gets an upload URL and key, uploads the file
 * with progress updates, and then registers the entry with that key. Progress and outcome reach
 * the UI only through WorkerUtils broadcasts, most of them posted to the main looper. Every path
 * returns Result.success(), so WorkManager never retries, and failures show only as broadcast
 * codes.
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
import com.prinenor.indeemo.models.ws.AddNewEntryResponseEntryDataModel
import com.prinenor.indeemo.services.IndeemoService
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.TemporaryThumbnailCache
import com.prinenor.indeemo.util.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import kotlin.text.equals

class UploadPhotoWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {
    override fun doWork(): Result {
        // The id is read under key "i" with -1 as the default. Both -1 and 0 count as no entry,
        // and the worker ends without any broadcast.
        val localId =  inputData.getLong("i", -1)
        Log.e("", "doWork")
        if (localId == -1L || localId == 0L) {
            return Result.success()
        }
        Log.e("", "LOCAL_ID_FIELD_NAME $localId")
        val dao = TweekabooApp.getDBHelper().getDao(Entry::class.java) as EntryDao
        val entry = TweekabooApp.getInstance().momentManager.getTweekabooMoment(localId)
        // The rating is linked back to its entry before refreshMetadata runs on the entry.
        if (entry.entryRating != null)
            entry.entryRating.entry = entry
        dao.refreshMetadata(entry)
        var ratingID: Int
        // Only a rating whose rating_level is -1000 sends rating id 0. An entry with no rating, or
        // any other level, uses the rating id stored in preferences.
        if (entry.entryRating == null || entry.entryRating.rating_level != -1000) {
            ratingID = TweekabooApp.getInstance().sharedPreferencesManager.getRatingId(TweekabooApp.getContext())
        } else {
            ratingID = 0
        }
        Log.e("", "Adding entry with localId " + entry.localId)
        try {
            // base64String holds a file path here. If no file exists at that path, bitmap stays
            // null.
            val bitmap = if (File(entry.base64String).exists())
                Utils.decodeSampledBitmapFromFile(entry.base64String)
            else
                null
            val base64Bitmap = Utils.encodeToBase64(bitmap)
            // Decoding or encoding failed while a path was set. The catch block then records the
            // exception and broadcasts -3 with its message.
            if (base64Bitmap == null && entry.base64String != null)
                throw Exception("invalid photo file")
            val userHash = SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext())
            val fileUrl = entry.base64String
            val uploadUrlRequest = TweekabooApp.getIndeemoService().getUploadUrlAsync(userHash, fileUrl)
            WorkerUtils.sendBroadcast(entry, 4)

            // Connectivity is checked again before each blocking network step. If the device is
            // offline, the worker broadcasts -3 and stops.
            if (!Utils.isNetworkConnected(applicationContext)) {
                Handler(Looper.getMainLooper()).post { WorkerUtils.sendBroadcast(entry, -3) }
                return Result.success()
            }

            // The worker thread blocks here until the upload URL response arrives. A failed
            // response, or one with no body, skips to the final -3 broadcast.
            val s3UploadUrl = uploadUrlRequest.blockingGet()
            if (s3UploadUrl != null && s3UploadUrl.isSuccessful && s3UploadUrl.body() != null) {
                val uploadUrlBody = s3UploadUrl.body()!!
                if (uploadUrlBody.data == null) {
                    Handler(Looper.getMainLooper()).post { WorkerUtils.sendBroadcast(entry, -3, uploadUrlBody.message) }
                    bitmap?.recycle() //TODO: do we need to recycle bitmap used for b64 conversion?
                    return Result.success()
                }
                val key = uploadUrlBody.data.key
                val uploadUrl = uploadUrlBody.data.uploadURL

                if (!Utils.isNetworkConnected(applicationContext)) {
                    Handler(Looper.getMainLooper()).post { WorkerUtils.sendBroadcast(entry, -3) }
                    return Result.success()
                }

                // The upload returns true or false. Progress percentages go to
                // WorkerUtils.updateUIProgress on the calling thread and are not posted to the
                // main looper.
                val uploaded = TweekabooApp.getIndeemoService().uploadMediaFileWithProgressAsync(
                        fileUrl,
                        uploadUrl,
                        object: IndeemoService.OnFileUploadProgressUpdate {
                            override fun onProgress(percentage: Int) {
                                WorkerUtils.updateUIProgress(entry, percentage)
                            }
                        }
                )
                if (!uploaded) {
                    Handler(Looper.getMainLooper()).post { WorkerUtils.sendBroadcast(entry, -3) }
                    return Result.success()
                }
                val addEntryRequest = TweekabooApp.getIndeemoService().addNewEntryRequest(entry, ratingID, fileUrl, key)

                if (!Utils.isNetworkConnected(applicationContext)) {
                    Handler(Looper.getMainLooper()).post { WorkerUtils.sendBroadcast(entry, -3) }
                    return Result.success()
                }

                val responseEntry = addEntryRequest.blockingGet()
                if (responseEntry != null && responseEntry.isSuccessful && responseEntry.body() != null &&
                        responseEntry.body()!!.data != null && responseEntry.body()!!.data?.entryData != null) {
                    val entryData: AddNewEntryResponseEntryDataModel = responseEntry.body()!!.data?.entryData!!
                    // The server's thumbnail path is cached under the local file path. This
                    // happens before the entry itself is updated on the main thread.
                    val attachmentThumbnailPathName: String? = entryData.entry.attachment!!.normal
                    val entryId = entryData.entry.id
                    if (attachmentThumbnailPathName != null) {
                        TemporaryThumbnailCache.getInstance().store(fileUrl, attachmentThumbnailPathName)
                    }
                    // The entry update, DAO save and final broadcast with the server entry id all
                    // run together on the main thread.
                    Handler(Looper.getMainLooper()).post {
                        entry.attachment.normal = attachmentThumbnailPathName
                        dao.update(entry)
                        WorkerUtils.sendFinalBroadcast(entry, 0, entryId)
                    }

                    bitmap?.recycle() //TODO: do we need to recycle bitmap used for b64 conversion?
                    return Result.success()
                } else if (responseEntry?.body() != null && responseEntry.body()?.message != null &&
                        responseEntry.body()?.message.equals("_ERROR_WS_FAIL_TO_ADD_DUPLICATE_ENTRY_UPLOAD_HASH")) {
                    // Server rejected the entry as a duplicate upload
                    Log.e("", "Adding entry failure _ERROR_WS_FAIL_TO_ADD_DUPLICATE_ENTRY_UPLOAD_HASH")
                    // A duplicate rejection gets its own code, -4, so the UI can tell it apart
                    // from general failure -3.
                    Handler(Looper.getMainLooper()).post {
                        WorkerUtils.sendBroadcast(entry, -4)
                    }
                    return Result.success()
                }
            }
        } catch (ex: Throwable) {
            // Catching Throwable also catches errors. The entry was loaded before the try, so the
            // failure broadcast can still refer to it.
            FirebaseCrashlytics.getInstance().recordException(ex)
            Log.e("", "Adding entry fail", ex)
            Handler(Looper.getMainLooper()).post { WorkerUtils.sendBroadcast(entry, -3, ex.localizedMessage) }
            return Result.success()
        }
        // This is reached when the upload URL response or the add-entry response was unsuccessful,
        // or failed for a reason other than a duplicate.
        Handler(Looper.getMainLooper()).post { WorkerUtils.sendBroadcast(entry, -3) }
        return Result.success()
    }

}
