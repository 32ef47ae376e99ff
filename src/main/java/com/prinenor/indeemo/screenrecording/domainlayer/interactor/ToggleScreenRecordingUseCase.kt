/*
 * Toggles screen recording by returning the controller's toggleScreenRecording Completable as is;
 * whatever the toggle does, and any error it reports, comes from the controller, and this class
 * adds no state or logic.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.interactor

import com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters.ScreenRecordingController
import com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters.VideoConfigRepository

import io.reactivex.Completable

class ToggleScreenRecordingUseCase(
    private val screenRecordingController: ScreenRecordingController,
    private val videoConfigRepository: VideoConfigRepository
) : ToggleScreenRecordingInteractor {

    override fun execute(): Completable {
        return screenRecordingController.toggleScreenRecording()
    }
}
