/*
 * Maps the five rating levels to list indices, lowest first.
 */
package com.prinenor.indeemo.adapters

enum class RatingValue(val index: Int) {
    BAD(0),
    SAD(1),
    NORMAL(2),
    GOOD(3),
    HAPPY(4)
}
