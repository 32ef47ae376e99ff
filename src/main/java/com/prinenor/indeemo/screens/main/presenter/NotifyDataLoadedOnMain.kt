package com.prinenor.indeemo.screens.main.presenter

import kotlinx.coroutines.CoroutineScope

/**
 * Builds a coroutine block for launch that calls the load callback.
 */
internal fun notifyDataLoadedOnMainBlock(
    callBack: MainPresenter.OnDataLoadCallBack
): suspend CoroutineScope.() -> Unit = {
    callBack.mainPresenterOnDataLoadCallBack()
}

/**
 * Notifies the callback that data load is complete on the main thread.
 */
internal fun notifyDataLoadedOnMain(callback: MainPresenter.OnDataLoadCallBack) {
    // Only dispatched to the main thread by launchDataLoadedNotification; runs on the caller's
    // thread otherwise.
    callback.mainPresenterOnDataLoadCallBack()
}
