/*
 * Single-operation contract where execute takes an argument of type any and returns a non-null T.
 */
package com.prinenor.indeemo.screenrecording.domainlayer.core

interface Interactor<any, out T : Any> {

    fun execute(args: any): T
}
