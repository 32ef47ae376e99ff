/*
 * Runs the given callback directly on the caller's thread.
 */
package com.prinenor.indeemo.screens.main.presenter

/**
 * Notifies the callback.
 */
internal fun notifyCallbackOnSyncFailure(callback: () -> Unit) {
    callback()
}
