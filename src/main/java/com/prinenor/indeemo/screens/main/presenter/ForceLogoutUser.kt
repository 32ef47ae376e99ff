package com.prinenor.indeemo.screens.main.presenter

import kotlinx.coroutines.CoroutineScope

/**
 * Builds a coroutine block for launch that forces the user to log out. The task-list sync
 * launches it when the server says the user is no longer logged in.
 */
internal fun syncTLNotOnline(
    presenter: MainPresenter
): suspend CoroutineScope.() -> Unit = {
    presenter.application.forceLogoutUser()
}

/**
 * Forces the user to log out when their session is no longer valid.
 */
internal fun forceLogoutUser(presenter: MainPresenter) {
    // Delegates entirely to the application; nothing is cleared in the presenter here.
    presenter.application.forceLogoutUser()
}
