/*
 * Declares the recorder operations the presentation layer relies on: configure the recorder,
 * toggle recording and pause, delete temporary files, hold the current video path, and read or
 * observe the recording state.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters

import com.prinenor.indeemo.screenrecording.domainlayer.ScreenRecordingState
import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Interface adapter for initing, starting, pausing, stopping of screen recording
 */
interface ScreenRecordingController {
    fun initScreenRecorder(videoConfig: VideoConfiguration)
    fun toggleScreenRecording(): Completable
    fun togglePauseScreenRecording(): Completable
    fun deleteTmpFiles(): Completable
    var currentVideoPath : String?

    fun getStateChangeEvents(): Observable<ScreenRecordingState>
    /**
     * Returns the state at the moment of the call, while getStateChangeEvents delivers states as a
     * stream.
     */
    fun getState(): ScreenRecordingState
}
