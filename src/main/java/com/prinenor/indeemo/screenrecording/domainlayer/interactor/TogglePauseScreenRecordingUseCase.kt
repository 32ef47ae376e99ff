/*
 * Toggles pause by returning the controller's togglePauseScreenRecording Completable unchanged;
 * this class holds no state, so pause behaviour and errors come from the controller.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.interactor

import com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters.ScreenRecordingController

import io.reactivex.Completable

class TogglePauseScreenRecordingUseCase(
    private val screenRecorder: ScreenRecordingController
) :
    TogglePauseScreenRecordingInteractor {

    override fun execute(): Completable {
        return screenRecorder.togglePauseScreenRecording()
    }
}
