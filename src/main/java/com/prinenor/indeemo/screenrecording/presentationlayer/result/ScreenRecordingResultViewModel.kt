/*
 * Keeps the current result view state in an RxJava BehaviorSubject.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.result

import io.reactivex.subjects.BehaviorSubject

internal class ScreenRecordingResultViewModel {

    /**
     * Seeded with an empty state, so each new subscriber immediately receives a value.
     */
    var viewState: BehaviorSubject<ScreenRecordingResultViewState> = BehaviorSubject.createDefault(ScreenRecordingResultViewState())

}
