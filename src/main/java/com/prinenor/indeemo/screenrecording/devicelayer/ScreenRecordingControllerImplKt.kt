/*
 * Collapses the recorder's flags into domain states: PAUSED or RECORDING only when it can record
 * and is recording, and every other combination maps to NOT_RECORDING.
 */
@file:JvmName("ScreenRecordingControllerImplKt")

package com.prinenor.indeemo.screenrecording.devicelayer

import com.prinenor.indeemo.screenrecording.domainlayer.ScreenRecordingState

fun ScreenRecorderState.mapToDomain(): ScreenRecordingState {
    return if (canRecord) {
        if (isRecording) {
            if (isPaused) {
                ScreenRecordingState.PAUSED
            } else {
                ScreenRecordingState.RECORDING
            }
        } else {
            ScreenRecordingState.NOT_RECORDING
        }
    } else {
        ScreenRecordingState.NOT_RECORDING
    }
}
