/*
 * Shows a finished recording's keyframe and lets the user keep it, play it or discard it.
 * prepareIntent builds the launching intent with the file path and an is-video flag, and onCreate
 * reads the path and wires the buttons. Keeping returns RESULT_OK with the path. Discarding, from
 * the back button or system back, asks for confirmation, deletes the file and returns
 * RESULT_CANCELED.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.prinenor.indeemo.R
import com.prinenor.indeemo.screens.main.activity.MainActivity
import com.prinenor.indeemo.util.Utils
import com.prinenor.indeemo.util.VideoUtils
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class ScreenRecordingResultActivity : AppCompatActivity() {

    companion object {
        private const val FLAG_VIDEO_PATH = "com.prinenor.indeemo.key.videopath"
        private const val FLAG_IS_VIDEO = "com.prinenor.indeemo.key.isvideo"

        /**
         * The extra keys are private, so this is the only shown way to set what onCreate and
         * showVideoDeletionAlert read.
         */
        fun prepareIntent(context: Context, videoPath: String, isVideo : Boolean): Intent {
            return Intent(context, ScreenRecordingResultActivity::class.java)
                .putExtra(FLAG_VIDEO_PATH, videoPath)
                .putExtra(FLAG_IS_VIDEO, isVideo)
        }

    }

    private lateinit var videoPath : String
    private val subscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_recording_result)

        // A missing extra becomes the text "null" instead of throwing, so the lateinit is set
        // before any listener or onBackPressed uses it.
        videoPath = intent.getStringExtra(FLAG_VIDEO_PATH).toString()
        showVideoKeyframe(videoPath)

        findViewById<Button>(R.id.btn_ok).setOnClickListener{
            returnResult(true, videoPath)
        }

        findViewById<Button>(R.id.btn_back).setOnClickListener {
           showVideoDeletionAlert(videoPath)
        }

        findViewById<ImageView>(R.id.video_keyframe).setOnClickListener { playVideo(videoPath) }
    }

    private fun playVideo(videoPath: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(videoPath), "video/*")
        if (Utils.isIntentCallable(this, intent))
            startActivity(intent)
        else
            Toast.makeText(this, "No video player detected", Toast.LENGTH_SHORT).show()
    }

    private fun deleteDiscardedVideo(videoPath: String) {
        File(videoPath).delete()
    }

    /**
     * Always marks the result as a video. The discard flow passes no path, which leaves the extra
     * null alongside RESULT_CANCELED.
     */
    private fun returnResult(videoConfirmed : Boolean, videoPath: String? = null) {
        val intent = Intent(this, MainActivity::class.java).putExtra(FLAG_VIDEO_PATH, videoPath)
        val resultType = if (videoConfirmed) Activity.RESULT_OK else Activity.RESULT_CANCELED
        intent.putExtra(FLAG_VIDEO_PATH, videoPath)
        intent.putExtra(FLAG_IS_VIDEO, true)
        setResult(resultType, intent)
        finish()
    }

    private fun showVideoKeyframe(videoPath: String){
        // If getFrameAt returns null, the image view keeps its layout default.
        VideoUtils.getFrameAt(videoPath,1)?.let {
            findViewById<ImageView>(R.id.video_keyframe).setImageBitmap(it)
        }
    }

    private fun showVideoDeletionAlert(videoPath : String){
        // The launch flag only picks the wording. Its default, false, selects the screen-recording
        // strings.
        val isVideoRecording = intent.getBooleanExtra(FLAG_IS_VIDEO, false)

        val dialogTitle = if(isVideoRecording){
            R.string.vr_deletion_alert_title
        } else {
            R.string.sr_deletion_alert_title
        }
        val dialogBody = if(isVideoRecording){
            R.string.vr_deletion_alert_message
        } else {
            R.string.sr_deletion_alert_message
        }
        val deletionAlert = AlertDialog.Builder(this)
            .setTitle(dialogTitle)
            .setMessage(dialogBody)
            .setPositiveButton(R.string.sr_deletion_alert_btn_positive) { _, _ ->
                deleteDiscardedVideo(videoPath)
                // The file is deleted before finish() in returnResult closes the screen. The
                // negative button only dismisses the dialog.
                returnResult(false)
            }.setNegativeButton(R.string.sr_deletion_alert_btn_negative) { _, _ -> }
            .create()

        // Colours are applied on show because getButton returns the buttons only after the dialog
        // is shown.
        deletionAlert.setOnShowListener { _ ->
            (deletionAlert).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.primary))
            (deletionAlert).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.primary))
        }

        deletionAlert.show()
    }

    /**
     * System back opens the discard confirmation instead of finishing directly.
     */
    override fun onBackPressed() {
        showVideoDeletionAlert(videoPath)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.dispose()
    }
}
