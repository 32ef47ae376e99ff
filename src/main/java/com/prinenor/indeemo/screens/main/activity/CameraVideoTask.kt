/*
 * Blurs the faces in the activity's video in the background, then hands the blurred copy back to
 * the activity. onPreExecute builds the face-blurring transformation and shows a non-cancellable
 * progress dialog. doInBackground runs the compression with a CameraVideoHandler, which updates
 * that dialog and sets failed. onPostExecute reads failed to decide whether to go on. The loading
 * and videoTransformation fields are set in onPreExecute and read later, so it must run before
 * doInBackground.
 */
package com.prinenor.indeemo.screens.main.activity

import android.widget.Toast
import com.prinenor.indeemo.R
import com.prinenor.indeemo.models.VideoTransformation
import com.prinenor.indeemo.task.AsyncTools
import com.prinenor.indeemo.util.FileUtils
import com.prinenor.indeemo.util.VideoUtils
import com.kaopiz.kprogresshud.KProgressHUD
import java.io.File
import java.io.IOException

class CameraVideoTask(private val activity: MainActivity, private val isCameraCaptured: Boolean?) :
    AsyncTools.Task {
    var loading: KProgressHUD? = null
    var videoTransformation: VideoTransformation? = null
    var failed = false

    override fun onPreExecute() {
        videoTransformation = VideoTransformation.Builder(
            activity.srVideoPath,
            VideoUtils.getBlurredVideoName(activity.srVideoPath)
        )
            .shouldBlurFaces(true)
            .build()
        loading =
            KProgressHUD.create(activity).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel(activity.getString(R.string.processing_video))
                .setMaxProgress(100)
                .setCancellable(false)
                .show()
    }

    override fun doInBackground() {
        try {
            // Results come back through the handler, not a return value: progress moves the dialog
            // and an error sets failed for onPostExecute.
            VideoUtils.compressVideo(videoTransformation, -1L, -1L, CameraVideoHandler(this))
            FileUtils.notifyMediaStore(VideoUtils.getBlurredVideoName(activity.srVideoPath))
        } catch (e: IOException) {
            loading!!.dismiss()
            throw RuntimeException(e)
        }
    }

    override fun onPostExecute() {
        loading!!.dismiss()
        // A video whose faces could not be blurred goes no further, and its source is kept.
        if (failed) {
            Toast.makeText(activity.applicationContext, R.string.error_unknown, Toast.LENGTH_SHORT).show()
            return
        }

        FileUtils.notifyMediaStore(VideoUtils.getBlurredVideoName(activity.srVideoPath))

        // Only a camera-captured source file is deleted. isCameraCaptured must be non-null on this
        // path, because proceedWithVideo receives it with !!.
        if (isCameraCaptured == true) {
            val successDeletingVideo = File(activity.srVideoPath!!).delete()
            if (!successDeletingVideo)
                Toast.makeText(
                    activity.applicationContext,
                    "Could not delete original video!", Toast.LENGTH_SHORT
                ).show()
        }

        val blurredVidPath = VideoUtils.getBlurredVideoName(activity.srVideoPath)
        activity.proceedWithVideo(blurredVidPath, true, isCameraCaptured!!)
    }
}
