package com.prinenor.indeemo.screenrecording.devicelayer

/**
 * What MediaProjectionScreenRecorder can do right now. canRecord comes with the screen capture
 * permission (a MediaProjection is held), isConfigured with init().
 */
data class ScreenRecorderState(
    val canRecord: Boolean,
    val isConfigured: Boolean,
    val isRecording: Boolean,
    val isPaused: Boolean
) {
    val hasPermission: Boolean
        get() = canRecord

    val isInitialized: Boolean
        get() = isConfigured
}

/**
 * Nothing granted, configured or running: the state before init() and after stop().
 */
fun initialScreenRecorderState(): ScreenRecorderState =
    ScreenRecorderState(canRecord = false, isConfigured = false, isRecording = false, isPaused = false)
