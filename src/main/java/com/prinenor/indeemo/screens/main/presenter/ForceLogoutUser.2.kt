package com.prinenor.indeemo.screens.main.presenter

/**
 * Forces the user to log out when their session is no longer valid.
 */
internal fun forceLogoutUser(presenter: MainPresenter) {
    // Delegates entirely to the application; nothing is cleared in the presenter here.
    presenter.application.forceLogoutUser()
}
