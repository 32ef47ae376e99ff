/*
 * Contract for toggling pause on a recording, completing as a Completable.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.interactor

import com.prinenor.indeemo.screenrecording.domainlayer.core.ArgumentlessInteractor

import io.reactivex.Completable

interface TogglePauseScreenRecordingInteractor : ArgumentlessInteractor<Completable>
