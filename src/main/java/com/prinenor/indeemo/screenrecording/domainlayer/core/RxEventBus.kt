/*
 * Process-wide event bus over one PublishSubject: send reaches only current subscribers, and get
 * exposes the stream, optionally filtered to one type.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.core

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxEventBus {

    private var bus = PublishSubject.create<Any>()

    fun clear() {
        // Earlier subscribers keep the old subject and receive nothing more.
        bus = PublishSubject.create()
    }

    fun send(event: Any) {
        bus.onNext(event)
    }

    fun get(): Observable<Any> {
        return bus
    }

    fun <T> get(cls: Class<T>): Observable<T> {
        return bus.ofType(cls)
    }
}
