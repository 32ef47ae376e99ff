/*
 * Uploads one stored entry to the server in the background and reports each step to the UI through
 * WorkerUtils broadcasts. It reads the local id from the input data, loads and refreshes the
 * entry, builds an add-entry request with a rating id, checks connectivity and then blocks on the
 * reply. A reply whose body reports success marks the entry synced, saves it through the DAO and
 * sends the final broadcast with the server's entry id. A rejected, failed or thrown request is
 * broadcast as -3. Every return statement gives success, so WorkManager does not retry.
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
import com.prinenor.indeemo.models.ws.AddEntryResponseModel
import com.prinenor.indeemo.util.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics

import retrofit2.Response

class UploadNoteWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {

        // Same "i" key and the same guard as the video worker: -1 (missing) and 0 skip straight to
        // the final success.
        val localId = inputData.getLong("i", -1)

        Log.e("", "doWork")

        if (localId != -1L && localId != 0L) {

            Log.e("", "LOCAL_ID_FIELD_NAME " + localId)

            val entryDao = TweekabooApp.getDBHelper().getDao(Entry::class.java) as EntryDao

            val entry =
                TweekabooApp.getInstance().momentManager.getTweekabooMoment(localId)
            entry.entryRating?.entry = entry

            entryDao.refreshMetadata(entry)

            Log.e("", "Adding entry with localId " + entry.localId)

            // This broadcast is sent directly from the worker thread, unlike the posted ones
            // below, and the same code 4 is posted again once the request is built.
            WorkerUtils.sendBroadcast(entry, 4)

            try {


                // An entry with no rating at all also takes the rating id stored in shared
                // preferences.
                val rating = entry.entryRating

                // a rating level of -1000 means no rating is attached to the entry
                val selectedRatingId =
                    if (rating != null && rating.rating_level == -1000) 0 else TweekabooApp.getInstance()
                        .sharedPreferencesManager.getRatingId(TweekabooApp.getContext())


                val request = TweekabooApp.getIndeemoService()
                    .addEntryRequest(entry, selectedRatingId, null)

                Handler(Looper.getMainLooper()).post {
                    WorkerUtils.sendBroadcast(
                        entry,
                        4
                    )
                }

                // Connectivity is checked after the request is built, so an offline run broadcasts
                // -3 and returns without calling blockingGet.
                if (!Utils.isNetworkConnected(applicationContext)) {
                    Handler(Looper.getMainLooper()).post {
                        WorkerUtils.sendBroadcast(
                            entry,
                            -3
                        )
                    }
                    return Result.success()
                }

                // blockingGet waits on the worker thread for the reply, and an error it raises
                // lands in the catch block below.
                val response: Response<AddEntryResponseModel>? = request
                        .blockingGet()

                if (response != null && response.isSuccessful && response.body() != null) {

                    // A successful HTTP reply can still carry status false; its error code is then
                    // stored on the entry, syncStatus is reset to 0, and the text and code are
                    // broadcast as -3 in the form "Error: <text> (<code>)".
                    if (!response.body()!!.status) {
                        val errorCode = response.body()!!.error.code

                        Handler(Looper.getMainLooper()).post {

                            entry.errorCode = response.body()!!.error.code
                            entry.syncStatus = 0

                            WorkerUtils.fillEntryId(entry, entry)


                            val errorText = "Error: " + response.body()!!.error.text + " (" + errorCode + ")"

                            WorkerUtils.sendBroadcast(
                                entry,
                                -3,
                                errorText
                            )
                        }
                        return Result.success()
                    }

                    // The server id is read on the worker thread, so the posted block below only
                    // uses the extracted value.
                    val entryId = response.body()!!.entryData.entry.id

                    // syncStatus 1 is saved through entryDao on the main thread before the final
                    // broadcast carries status 0 and the id converted with toInt.
                    Handler(Looper.getMainLooper()).post {
                        Log.e("", "UPLOADING_FINISHED")
                        entry.syncStatus =
                            1
                        entryDao.update(entry)
                        WorkerUtils.sendFinalBroadcast(
                            entry,
                            0,
                            entryId.toInt()

                        )
                    }


                    Log.e("", "Result.success()")
                    return Result.success()

                } else {

                    Log.e("", "Result.failure()")

                    // Replies that are unsuccessful, null or have an empty body end here, and the
                    // method then reaches the final return success.
                    Handler(Looper.getMainLooper()).post {
                        WorkerUtils.sendBroadcast(
                            entry,
                            -3
                        )
                    }
                }


            } catch (throwable: Throwable) {
                // Any throwable, including one from blockingGet, is recorded with Crashlytics and
                // broadcast as -3 with its localized message, which can be null.
                FirebaseCrashlytics.getInstance().recordException(throwable)
                Log.e("", "throwable:$throwable")
                Log.e("", "Adding entry fail", throwable)
                Handler(Looper.getMainLooper()).post {

                    WorkerUtils.sendBroadcast(
                        entry,
                        -3,
                        throwable.localizedMessage
                    )
                }
            }

        }

        return Result.success()
    }
}
