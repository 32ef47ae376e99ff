/*
 * Immutable holder for the single value the overlay timer displays.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.overlay

data class ScreenRecordingTimerViewState (
    val timerValue:Long
)
