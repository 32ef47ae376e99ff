/*
 * Holds a completion function and calls it whenever execute runs.
 */
package com.prinenor.indeemo.screens.main.presenter

internal class SyncDoneCallback(
    private val onDataLoadCallBack: () -> Unit
) {

    fun execute() {
        onDataLoadCallBack()
    }

}
