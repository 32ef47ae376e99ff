/*
 * Base contract for use cases that take no input; execute returns an O.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.core

interface ArgumentlessInteractor<out O> {

    fun execute(): O
}
