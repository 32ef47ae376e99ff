package com.prinenor.indeemo.screens.main.presenter

/**
 * Notifies the callback when sync fails.
 */
internal fun notifyDataLoadedOnSyncFailure(callback: MainPresenter.OnDataLoadCallBack) {
    // Same no-argument callback as other outcomes, so failure looks identical.
    callback.mainPresenterOnDataLoadCallBack()
}
