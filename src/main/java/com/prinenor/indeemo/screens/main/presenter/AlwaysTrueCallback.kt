/*
 * Singleton zero-argument function that returns true on every call.
 */
package com.prinenor.indeemo.screens.main.presenter

internal object AlwaysTrueCallback : () -> Boolean {
    override operator fun invoke(): Boolean {
        return true
    }
}
