package com.prinenor.indeemo.screens.main.presenter

/**
 * Notifies the callback when there is no network connection.
 */
internal fun notifyDataLoadedOffline(callback: MainPresenter.OnDataLoadCallBack) {
    // Same no-argument callback as other outcomes, so offline looks identical.
    callback.mainPresenterOnDataLoadCallBack()
}
