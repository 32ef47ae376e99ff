package com.prinenor.indeemo.screens.video

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.prinenor.indeemo.services.IndeemoService

/**
 * Plays the video whose URI is the intent's data (started with `setDataAndType` and a video type).
 * The URI may be a remote URL, a file URI or a content URI from the app's FileProvider. Playback
 * starts once the video is prepared, with the standard media controls, and the screen closes when
 * the video ends.
 */
class VideoPlayerActivity : AppCompatActivity() {

    private var videoView: VideoView? = null

    /**
     * Where playback was when the activity was stopped, so a return resumes from there.
     */
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view is built here: a black screen with the video centred in it.
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val player = VideoView(this)
        root.addView(player, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER))
        setContentView(root)
        videoView = player

        position = savedInstanceState?.getInt(KEY_POSITION) ?: 0

        val controller = MediaController(this)
        controller.setAnchorView(player)
        player.setMediaController(controller)
        player.setOnPreparedListener {
            player.seekTo(position)
            player.start()
        }
        // Also reached after the platform's "can't play" dialog, so an unplayable video closes
        // the screen too.
        player.setOnCompletionListener { finish() }
        // Server URLs follow app.server, as the images do.
        player.setVideoURI(intent.data?.let { Uri.parse(IndeemoService.serverUrl(it.toString())) })
    }

    override fun onPause() {
        super.onPause()
        videoView?.let {
            position = it.currentPosition
            it.pause()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_POSITION, position)
    }

    override fun onDestroy() {
        videoView?.stopPlayback()
        videoView = null
        super.onDestroy()
    }

    private companion object {
        private const val KEY_POSITION = "position"
    }
}
