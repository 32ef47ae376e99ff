package com.prinenor.indeemo.screens.main.presenter

/**
 * Notifies the callback when login check fails.
 */
internal fun notifyDataLoadedOnLoginFailure(callback: MainPresenter.OnDataLoadCallBack) {
    // Same no-argument callback as other outcomes, so failure looks identical.
    callback.mainPresenterOnDataLoadCallBack()
}
