/*
 * Function object whose invoke just runs the wrapped onDataLoadCallBack.
 */
package com.prinenor.indeemo.screens.main.presenter

internal class SyncAllCallback(
    private val onDataLoadCallBack: () -> Unit
) : () -> Unit {

    override fun invoke() {
        this.onDataLoadCallBack()
    }
}
