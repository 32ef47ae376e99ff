/*
 * Immutable integer width and height pair, compared by value.
 */
package com.prinenor.indeemo.screenrecording.devicelayer

data class Size(val width: Int, val height: Int)
