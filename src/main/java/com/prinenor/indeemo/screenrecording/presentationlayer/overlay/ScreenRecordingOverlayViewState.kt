/*
 * Maps one recording state onto everything the floating overlay shows: button art, close button
 * and banner, timer command, blinking and notification. Most outputs depend on
 * playStopButtonToggleState, which is true while recording or paused.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.overlay

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.prinenor.indeemo.R
import com.prinenor.indeemo.screenrecording.domainlayer.ScreenRecordingState

data class ScreenRecordingOverlayViewState(val screenRecordingState:ScreenRecordingState) {
    /**
     * True for both RECORDING and PAUSED, so a paused session still shows the stop icon and hides
     * the close button.
     */
    val playStopButtonToggleState: Boolean
        get() = screenRecordingState == ScreenRecordingState.RECORDING || screenRecordingState == ScreenRecordingState.PAUSED

    @DrawableRes
    fun getPlayStopButtonBackground(): Int {
        return if (playStopButtonToggleState) { R.drawable.sr_fab_recording_active } else R.drawable.sr_fab_recording
    }

    @DrawableRes
    fun getPlayStopButtonDrawable(): Int {
        return if (playStopButtonToggleState) { R.drawable.ic_stop_red_24dp } else R.drawable.ic_start_record_white_24dp
    }

    fun getCloseButtonVisibility(): Int = if (playStopButtonToggleState) { View.GONE } else View.VISIBLE

    @StringRes
    fun getIndeemoBannerCaption(): Int = if (playStopButtonToggleState) { R.string.sr_banner_title_recording } else R.string.sr_banner_title_reset

    val timerAction: TimerAction
        get() = when (screenRecordingState) {
            ScreenRecordingState.PAUSED -> {
                TimerAction.PAUSE
            }
            ScreenRecordingState.RECORDING -> {
                TimerAction.START
            }
            ScreenRecordingState.TERMINATED -> {
                TimerAction.RESET
            }
            else -> TimerAction.RESET
        }

    /**
     * Fixed values that do not depend on the state: the banner is always visible and the
     * pause/resume button is always gone.
     */
    val indeemoBannerVisibility: Int
        get() = View.VISIBLE

    val pauseResumeButtonVisibility: Int
        get() = View.GONE

    val pauseResumeButtonToggleState: Boolean
        get() = screenRecordingState == ScreenRecordingState.PAUSED

    @DrawableRes
    fun getPauseResumeButtonBackground(): Int {
        return if (pauseResumeButtonToggleState) {
            R.drawable.sr_fab_recording
        } else R.drawable.sr_fab_recording
    }

    @DrawableRes
    fun getPauseResumeButtonDrawable(): Int {
        return if (pauseResumeButtonToggleState) {
            R.drawable.ic_resume_arrow_24dp
        } else R.drawable.ic_pause_24dp
    }

    val showNotification: Boolean
        get() = playStopButtonToggleState

    /**
     * Blinks only while actually recording. RECORDING gives true && !false = true, while PAUSED
     * gives true && !true = false.
     */
    val screenRecordingBlinking: Boolean
        get() = playStopButtonToggleState && !pauseResumeButtonToggleState
}
