package com.prinenor.indeemo.screens.main.presenter

/**
 * Invokes the callback and returns true. The task-list sync hands it to onTaskListDataLoaded.
 */
internal fun syncTLDataLoaded(callback: () -> Unit): () -> Boolean = {
    callback()
    true
}
