/*
 * Re-labels the controller's state stream: each event goes through resolveActualRecordingState,
 * then doOnNext notes any RECORDING, so a later NOT_RECORDING comes out as TERMINATED.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.interactor

import com.prinenor.indeemo.screenrecording.domainlayer.ScreenRecordingState
import com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters.ScreenRecordingController

import io.reactivex.Observable

class SubscribeOnScreenRecorderUseCase(private val screenRecorder: ScreenRecordingController) :
    SubscribeOnScreenRecorderInteractor {

    /**
     * Never cleared, and shared by every stream this instance returns, so the mapping carries over
     * between subscriptions.
     */
    private var recordingWasInProgress = false

    override fun execute(): Observable<ScreenRecordingState> {
        return screenRecorder.getStateChangeEvents()
            .map { state -> resolveActualRecordingState(state) }
            .doOnNext { state ->
                if (state == ScreenRecordingState.RECORDING) {
                    recordingWasInProgress = true
                }
            }
    }

    /**
     * Turns NOT_RECORDING after a recording into TERMINATED, carrying the current video path
     */
    fun resolveActualRecordingState(state: ScreenRecordingState): ScreenRecordingState {
        var finalState = state

        // E.g. RECORDING, PAUSED, NOT_RECORDING becomes RECORDING, PAUSED, TERMINATED; a
        // NOT_RECORDING before any RECORDING passes through unchanged.
        if (recordingWasInProgress && state === ScreenRecordingState.NOT_RECORDING) {
            finalState = ScreenRecordingState.TERMINATED
            finalState.videoPath = screenRecorder.currentVideoPath
        }
        return finalState
    }
}
