/*
 * Performs the main screen's task-list sync. It checks connectivity, asks the service whether the
 * user hash is still logged in, then stores profile tags and fetches the full sync before handing
 * the result to the presenter. Early outcomes (no network, a failed login check, or the server
 * reporting not online) each post a block through scope.launch on the main dispatcher, so those
 * callbacks run on the main thread. The small builder functions return those blocks, and
 * runSyncTaskList starts the sync with its own scope as the launch scope.
 */
package com.prinenor.indeemo.screens.main.presenter

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.util.Utils
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the task-list sync for MainPresenter.syncTL in the presenter's coroutine.
 */
internal suspend fun CoroutineScope.runSyncTaskList(
    userHash: String,
    presenter: MainPresenter,
    onDataLoadCallBack: () -> Unit
) = presenter.syncTL(this, userHash, onDataLoadCallBack)

/**
 * Builds a coroutine block for launch that calls the callback when there is no network.
 */
internal fun syncTLNoNetwork(callback: () -> Unit): suspend CoroutineScope.() -> Unit = {
    notifyCallback(callback)
}

/**
 * Builds a coroutine block for launch that calls the callback when the login check fails.
 */
internal fun syncTLFailed(callback: () -> Unit): suspend CoroutineScope.() -> Unit = {
    notifyCallbackOnSyncFailure(callback)
}

suspend fun MainPresenter.syncTL(
    scope: CoroutineScope,
    userHash: String,
    onDataLoadCallBack: () -> Unit
) {
    if (!Utils.isNetworkConnected(TweekabooApp.getContext())) {
        scope.launch(Dispatchers.Main.immediate, block = syncTLNoNetwork(onDataLoadCallBack))
    } else {
        // Only an IOException from the login check is caught here; the early return ends the sync
        // after posting the failure callback.
        val response = try {
            TweekabooApp.getIndeemoService().isLoggedIn(userHash)
        } catch (e: IOException) {
            scope.launch(Dispatchers.Main.immediate, block = syncTLFailed(onDataLoadCallBack))
            return
        }
        if (response.isSuccessful) {
            val model = response.body()
            // A missing body falls through to the sync branch, as does a true status; only an
            // explicit false status stops here.
            if (model != null && !model.status) {
                scope.launch(Dispatchers.Main.immediate, block = syncTLNotOnline(this))
            } else {
                val responseTags =
                    TweekabooApp.getIndeemoService().getTagsProfile(userHash)
                if (responseTags.isSuccessful) {
                    storeProfileTags(responseTags.body())
                }
                try {
                    val responseSync =
                        TweekabooApp.getIndeemoService().syncAll(userHash, 200, -3600)
                    if (responseSync.isSuccessful) {
                        onTaskListDataLoaded(
                            responseSync.body(),
                            userHash,
                            syncTLDataLoaded(onDataLoadCallBack)
                        )
                    } else {
                        onDataLoadCallBack()
                    }
                } catch (ex: CancellationException) {
                    println("Rethrowing CancellationException with original cause")
                    throw ex
                }
            }
        } else {
            scope.launch(Dispatchers.Main.immediate, block = syncTLFailed(onDataLoadCallBack))
        }
    }
}
