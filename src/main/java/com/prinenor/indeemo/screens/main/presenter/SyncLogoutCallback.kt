/*
 * Forces a user logout through the presenter's application when executed.
 */
package com.prinenor.indeemo.screens.main.presenter

internal class SyncLogoutCallback(
    private val presenter: MainPresenter
) {

    fun execute() {
        presenter.application.forceLogoutUser()
    }

}
