/*
 * Wraps a no-argument callback as a function object that forwards each call.
 */
package com.prinenor.indeemo.screens.main.presenter

internal class SyncTaskListCallback(private val onDataLoadCallBack: () -> Unit) : () -> Unit {
    override operator fun invoke() {
        onDataLoadCallBack()
    }
}
