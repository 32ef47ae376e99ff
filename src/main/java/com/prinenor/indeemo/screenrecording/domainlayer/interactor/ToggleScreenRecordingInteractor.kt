/*
 * Contract for toggling screen recording on or off, completing as a Completable.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.interactor

import com.prinenor.indeemo.screenrecording.domainlayer.core.ArgumentlessInteractor

import io.reactivex.Completable

interface ToggleScreenRecordingInteractor : ArgumentlessInteractor<Completable>
