/*
 * Rounds an odd Int down to an even one: 7 becomes 6 and -3 becomes -4.
 */
package com.prinenor.indeemo.screenrecording.domainlayer

fun Int.toEven(): Int {
    return if (this % 2 != 0) this - 1 else this
}
