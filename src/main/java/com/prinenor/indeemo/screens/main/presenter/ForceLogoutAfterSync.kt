package com.prinenor.indeemo.screens.main.presenter

/**
 * Forces the user to log out.
 */
internal fun forceLogoutAfterSync(presenter: MainPresenter) {
    // Same body as forceLogoutUser, delegating logout to the application.
    presenter.application.forceLogoutUser()
}
