package com.prinenor.indeemo.screens.main.presenter

/**
 * Invokes the callback and returns true.
 */
internal fun invokeCallbackThenTrue(callback: () -> Unit): () -> Boolean = {
    callback()
    true
}
