package com.prinenor.indeemo.screens.main.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches a coroutine to notify the callback that data load is complete on the main thread.
 */
internal fun CoroutineScope.launchDataLoadedNotification(callback: MainPresenter.OnDataLoadCallBack): Job {
    // If called on the main thread, immediate dispatch may finish the notification before the Job
    // is returned.
    return launch(Dispatchers.Main.immediate) { notifyDataLoadedOnMain(callback) }
}
