/*
 * Refreshes the main screen's data in four steps: check connectivity, confirm the login with the
 * server, store the native task lists, then sync notifications. Each early exit posts the outcome
 * to the main thread. The offline, login-failure and sync-failure exits report to the
 * OnDataLoadCallBack, and a reported logged-out status goes to forceLogoutUser instead.
 */
package com.prinenor.indeemo.screens.main.presenter

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.models.ws.OnlineStatusResponseModel
import com.prinenor.indeemo.services.IndeemoService
import com.prinenor.indeemo.services.SyncManager
import com.prinenor.indeemo.util.CookiesHelper
import com.prinenor.indeemo.util.Utils
import java.io.IOException
import java.sql.SQLException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

suspend fun CoroutineScope.syncNotifications(
    indeemoService: IndeemoService,
    userHash: String,
    presenter: MainPresenter,
    callback: MainPresenter.OnDataLoadCallBack
) {
    // With no connection the server is never contacted, but the callback is still notified on the
    // main thread.
    if (!Utils.isNetworkConnected(TweekabooApp.getContext())) {
        launch(Dispatchers.Main.immediate) { notifyDataLoadedOffline(callback) }
        return
    }

    // Check login status
    val loginResponse = try {
        indeemoService.isLoggedIn(userHash)
    } catch (e: IOException) {
        // A network error during the login check reports the same way as an unsuccessful HTTP
        // response below.
        launch(Dispatchers.Main.immediate) { notifyDataLoadedOnLoginFailure(callback) }
        return
    }
    if (!loginResponse.isSuccessful) {
        launch(Dispatchers.Main.immediate) { notifyDataLoadedOnLoginFailure(callback) }
        return
    }

    val loginData: OnlineStatusResponseModel? = loginResponse.body()
    // A null body is treated as still logged in and the sync goes on; only an explicit false
    // status logs the user out.
    if (loginData != null && !loginData.status) {
        launch(Dispatchers.Main.immediate) { forceLogoutUser(presenter) }
        return
    }

    // Fetch the localized and the en_US task lists
    val tasklistResponse = indeemoService.getNativeTasklist(userHash)
    val nonlocalizedTasklistResponse = indeemoService.getNonlocalizedNativeTasklist(userHash, "en_US")
    // Only the localized response's success is checked before both bodies are stored.
    if (tasklistResponse.isSuccessful) {
        presenter.storeNativeTasklist(tasklistResponse.body(), nonlocalizedTasklistResponse.body())
    }

    // Sync notifications
    try {
        // Uses the app-wide service instance rather than the indeemoService parameter.
        val response = TweekabooApp.getIndeemoService().syncAll(userHash, 200, -3600)

        if (!response.isSuccessful || response.body() == null) {
            launch(Dispatchers.Main.immediate) { notifyDataLoadedOnSyncFailure(callback) }
            return
        }

        CookiesHelper.updateCookies(userHash) {
            val syncManager = SyncManager()
            try {
                syncManager.syncNotifications(response.body(), TweekabooApp.getInstance()) {
                    // Success is reported from syncManager's completion lambda, which posts the
                    // callback to the main thread through the presenter's scope.
                    presenter.coroutineScope.async {
                        launchDataLoadedNotification(callback)
                    }
                }
            } catch (e: SQLException) {
                // An SQLException while storing the synced data reports as a sync failure.
                presenter.coroutineScope.launch(Dispatchers.Main.immediate) {
                    notifyDataLoadedOnSyncFailure(callback)
                }
            }
        }
    } catch (e: CancellationException) {
        println("Rethrowing CancellationException with original cause")
        // Rethrown so coroutine cancellation propagates instead of being swallowed by this block.
        throw e
    }
}
