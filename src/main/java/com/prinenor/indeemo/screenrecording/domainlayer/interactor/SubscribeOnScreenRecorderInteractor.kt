/*
 * Contract for a use case that yields an Observable stream of screen recording states.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.interactor

import com.prinenor.indeemo.screenrecording.domainlayer.ScreenRecordingState
import com.prinenor.indeemo.screenrecording.domainlayer.core.ArgumentlessInteractor

import io.reactivex.Observable

interface SubscribeOnScreenRecorderInteractor :
    ArgumentlessInteractor<Observable<ScreenRecordingState>>
