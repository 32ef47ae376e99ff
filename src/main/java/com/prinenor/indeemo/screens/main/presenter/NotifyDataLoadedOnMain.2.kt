package com.prinenor.indeemo.screens.main.presenter

/**
 * Notifies the callback that data load is complete on the main thread.
 */
internal fun notifyDataLoadedOnMain(callback: MainPresenter.OnDataLoadCallBack) {
    // Only dispatched to the main thread by launchDataLoadedNotification; runs on the caller's
    // thread otherwise.
    callback.mainPresenterOnDataLoadCallBack()
}
