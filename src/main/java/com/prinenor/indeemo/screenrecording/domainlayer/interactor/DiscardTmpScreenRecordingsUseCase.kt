/*
 * Discards temporary recordings by returning the controller's deleteTmpFiles Completable
 * unchanged; this class adds no logic, so scheduling and error handling rest with the controller
 * and the caller.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.interactor

import com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters.ScreenRecordingController

import io.reactivex.Completable

class DiscardTmpScreenRecordingsUseCase(private val screenRecordingController: ScreenRecordingController) :
    DiscardTmpScreenRecordingsInteractor {

    override fun execute(): Completable {
        return screenRecordingController.deleteTmpFiles()
    }
}
