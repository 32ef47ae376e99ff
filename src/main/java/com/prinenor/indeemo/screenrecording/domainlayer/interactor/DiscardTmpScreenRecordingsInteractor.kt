/*
 * Contract for discarding temporary screen recordings, completing as a Completable.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.interactor

import com.prinenor.indeemo.screenrecording.domainlayer.core.ArgumentlessInteractor

import io.reactivex.Completable

interface DiscardTmpScreenRecordingsInteractor : ArgumentlessInteractor<Completable>
