/*
 * Gathers helpers for the upload workers. Most of them report status through local broadcasts with
 * the action "video_status", keyed by the entry's uploadHash. Each broadcast carries either a
 * status code, with optional error text or the final entry id, or a progress value. fillEntryId
 * merges a server copy of an entry into the local row that has the same uploadHash and then
 * refreshes the main list. enqueueNonSyncedEntry picks a WorkManager upload job from the entry's
 * attachment type. ERROR_LIST ties error message fragments to a help reference and a code label.
 */
package com.prinenor.indeemo.workers

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.models.Entry
import com.prinenor.indeemo.models.db.AbstractEntry

import java.sql.SQLException

import org.apache.commons.lang3.StringUtils

/**
 * Every member sits in the companion object, so callers use WorkerUtils.member(...) without
 * creating an instance.
 */
class WorkerUtils {
    companion object {
        /**
         * Each Triple holds a message fragment, a help-article reference and a code label. Several
         * fragments share one reference, and the codes run from 101 to 127 with no 109. A message
         * containing "Failed to connect to gsd-in-media" also contains "Failed to connect to", so
         * a lookup that stops at the first hit in list order would give code 106, not 122.
         */
        val ERROR_LIST = listOf(
            Triple("unexpected end of stream", "https://helpdesk.example/support/solutions/articles/80001099411-solution-1", "(Error code: 101)"),
            Triple("chunk offsets is empty", "https://helpdesk.example/support/solutions/articles/80001099425-solution-2", "(Error code: 102)"),
            Triple("No address associated with hostname", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 103)"),
            Triple("Expected BEGIN_OBJECT but was STRING", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 104)"),
            Triple("Broken pipe", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 105)"),
            Triple("Failed to connect to", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 106)"),
            Triple("SSL handshake timed out", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 107)"),
            Triple("timeout", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 108)"),
            Triple("MediaCodec", "https://helpdesk.example/support/solutions/articles/80001099425-solution-2", "(Error code: 110)"),
            Triple("android.media.muxer.stop(MediaMuxer", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 111)"),
            Triple("No such file or directory", "https://helpdesk.example/support/solutions/articles/80001099425-solution-2", "(Error code: 112)"),
            Triple("length=0; index=", "https://helpdesk.example/support/solutions/articles/80001099425-solution-2", "(Error code: 113)"),
            Triple("RequestBodySink", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 114)"),
            Triple("Unable to resolve host", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 115)"),
            Triple("MediaMetadataRetriever", "https://helpdesk.example/support/solutions/articles/80001099425-solution-2", "(Error code: 116)"),
            Triple("_ERROR_WS_FAIL_TO_ADD_DUPLICATE_ENTRY_CONTENT", "https://helpdesk.example/support/solutions/articles/80001099451-solution-5", "(Error code: 117)"),
            Triple("_ERROR_WS_FAIL_TO_ATTACH_AN_ATTACHMENT", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 118)"),
            Triple("_ERROR_WS_USER_IS_NOT_LOGGED_IN", "https://helpdesk.example/support/solutions/articles/80001099425-solution-2", "(Error code: 119)"),
            Triple("Network is unreachable", "https://helpdesk.example/support/solutions/articles/80001099411-solution-1", "(Error code: 120)"),
            Triple("the file must be image or video", "https://helpdesk.example/support/solutions/articles/80001099425-solution-2", "(Error code: 121)"),
            Triple("Failed to connect to gsd-in-media", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 122)"),
            Triple("does not exist", "https://helpdesk.example/support/solutions/articles/80001099425-solution-2", "(Error code: 123)"),
            Triple("JsonReader.setLenient(true)", "https://helpdesk.example/support/solutions/articles/80001099453-solution-6", "(Error code: 124)"),
            Triple("s == null", "https://helpdesk.example/support/solutions/articles/80001099425-solution-2", "(Error code: 125)"),
            Triple("Video Transformation error", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 126)"),
            Triple("Read timed out", "https://helpdesk.example/support/solutions/articles/80001099427-solution-3", "(Error code: 127)")
        )

        /**
         * The broadcast is posted on the UI thread only when the app instance has a main activity.
         * With no activity, the progress update is dropped. No "status" extra is set, so this
         * broadcast differs from status broadcasts through the KEY_PROGRESS_CHANGED_EVENT flag.
         */
        fun updateUIVideoProgress(entry: Entry, progress: Int) {
            val mainActivity = TweekabooApp.getInstance().mainActivity

            if (mainActivity != null) {
                mainActivity.runOnUiThread {
                    val broadcast = Intent("video_status")
                    broadcast.putExtra("momentHash", entry.uploadHash)
                    broadcast.putExtra(UploadVideoWorker.KEY_PROGRESS_CHANGED_EVENT, true)
                    broadcast.putExtra(UploadVideoWorker.KEY_PROGRESS, progress)
                    LocalBroadcastManager.getInstance(TweekabooApp.getContext()).sendBroadcast(broadcast)
                }
            }
        }

        /**
         * Sends a status broadcast with no error text.
         */
        fun sendBroadcast(entry: Entry, videoStatus: Int) {
            sendBroadcast(entry, videoStatus, null)
        }

        /**
         * Sends on the calling thread, unlike the progress helpers. The "errorMessage" extra is
         * added only when the text is non-null, so a receiver calling
         * getStringExtra("errorMessage") gets null for plain status updates.
         */
        fun sendBroadcast(entry: Entry, videoStatus: Int, localizedErrorMessage: String?) {
            val broadcast = Intent("video_status")
            broadcast.putExtra("status", videoStatus)
            broadcast.putExtra("momentHash", entry.uploadHash)
            broadcast.putExtra("entry", entry)

            if (localizedErrorMessage != null) {
                broadcast.putExtra("errorMessage", localizedErrorMessage)
            }
            LocalBroadcastManager.getInstance(TweekabooApp.getContext()).sendBroadcast(broadcast)
        }

        /**
         * Works like the status broadcast but also carries "entryId" and never carries an error
         * message.
         */
        fun sendFinalBroadcast(entry: Entry, videoStatus: Int, entryId: Int) {
            val broadcast = Intent("video_status")
            broadcast.putExtra("status", videoStatus)
            broadcast.putExtra("entryId", entryId)
            broadcast.putExtra("momentHash", entry.uploadHash)
            broadcast.putExtra("entry", entry)
            LocalBroadcastManager.getInstance(TweekabooApp.getContext()).sendBroadcast(broadcast)
        }

        /**
         * Has the same body as updateUIVideoProgress: the same action, extras and keys. A receiver
         * therefore can't tell which helper sent the event.
         */
        fun updateUIProgress(entry: Entry, progress: Int) {
            val mainActivity = TweekabooApp.getInstance().mainActivity

            if (mainActivity != null) {
                mainActivity.runOnUiThread {
                    val broadcast = Intent("video_status")
                    broadcast.putExtra("momentHash", entry.uploadHash)
                    broadcast.putExtra(UploadVideoWorker.KEY_PROGRESS_CHANGED_EVENT, true)
                    broadcast.putExtra(UploadVideoWorker.KEY_PROGRESS, progress)
                    LocalBroadcastManager.getInstance(TweekabooApp.getContext()).sendBroadcast(broadcast)
                }
            }
        }

        /**
         * Gets a DAO for the runtime class of entryFromCloud and queries it by uploadHash. It
         * copies the matched row's localId onto the cloud copy, then updates and refreshes it.
         * Query and update failures are thrown as SQLException to the caller.
         */
        @Throws(SQLException::class)
        fun fillEntryId(entry: Entry, entryFromCloud: AbstractEntry) {
            val dao = TweekabooApp.getDBHelper().getDao(entryFromCloud.javaClass)
            // When several rows share the hash, only the first match is used. An empty result
            // leaves entryFromCloud unchanged and unsaved.
            val list = dao.queryForEq("uploadHash", entry.uploadHash) as List<AbstractEntry>

            if (list.isNotEmpty()) {
                entryFromCloud.localId = list[0].localId

                // A cloud video that has no base64String keeps the local entry's value, so the
                // update doesn't write an empty value over it.
                if (entryFromCloud.attachmentType == "video" && StringUtils.isEmpty(entryFromCloud.base64String)) {
                    entryFromCloud.base64String = entry.base64String
                }
                dao.update(entryFromCloud)
                // Reloads entryFromCloud's fields from the stored row after the write.
                dao.refresh(entryFromCloud)
            }
            // The list refresh runs even when no row matched. It is skipped only when there is no
            // main activity or no main fragment.
            val mainFragment = TweekabooApp.getInstance().mainActivity?.mainFragment

            if (mainFragment != null) {
                mainFragment.onRefreshList()
            }
        }

        /**
         * Photos and notes each get one job with entry.localId under input key "i" and a
         * connected-network constraint. Videos are handed to addWorkManagerJobSequence. Any other
         * attachmentType enqueues nothing.
         */
        fun enqueueNonSyncedEntry(entry: Entry) {
            when (entry.attachmentType) {
                "photo" -> {
                    TweekabooApp.getInstance().addWorkManagerJob(OneTimeWorkRequest.Builder(UploadPhotoWorker::class.java)
                        .setInputData(Data.Builder().putLong("i", entry.localId).build())
                        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .addTag("UploadPhotoWorker").build()
                    )
                }
                "video" -> {
                    // isNullOrBlank also covers the null check. Together the two require a
                    // non-blank transformation, so a video without one is not queued.
                    if (entry.videoTransformation != null && entry.videoTransformation.isNullOrBlank().not()) {
                        TweekabooApp.getInstance().addWorkManagerJobSequence(entry.localId)
                    }
                }
                // An entry whose attachmentType is null is uploaded as a note.
                null -> {
                    TweekabooApp.getInstance().addWorkManagerJob(OneTimeWorkRequest.Builder(UploadNoteWorker::class.java)
                        .setInputData(Data.Builder().putLong("i", entry.localId).build())
                        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .addTag("UploadNoteWorker").build()
                    )
                }
            }
        }
    }
}
