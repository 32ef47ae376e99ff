package com.prinenor.indeemo.screens.main.presenter

import kotlinx.coroutines.CoroutineScope

/**
 * Builds a coroutine block for launch that forces the user to log out.
 */
internal fun forceLogoutUser(
    presenter: MainPresenter
): suspend CoroutineScope.() -> Unit = {
    presenter.application.forceLogoutUser()
}
