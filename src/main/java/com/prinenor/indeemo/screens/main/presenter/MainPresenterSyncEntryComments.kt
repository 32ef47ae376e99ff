/*
 * Checks connectivity and login status off the main thread, then fetches one entry's comments and
 * passes the body to onEntryCommentsDataLoaded together with the caller's callback. Being offline,
 * a failed login request and a non-success response all end with the callback on the main
 * dispatcher. An explicit false status forces a logout instead.
 */
package com.prinenor.indeemo.screens.main.presenter

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.util.CookiesHelper
import com.prinenor.indeemo.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the comment sync of one entry for MainPresenter.syncEntryComments.
 */
internal fun runSyncEntryComments(
    userHash: String,
    onDataLoadCallBack: () -> Unit,
    presenter: MainPresenter,
    entryId: Long
) = presenter.syncEntryComments(userHash, entryId, onDataLoadCallBack)

/**
 * Launches on Dispatchers.IO and returns at once. The callback here is a plain function, not an
 * OnDataLoadCallBack.
 */
fun MainPresenter.syncEntryComments(userHash: String, entryId: Long, onDataLoadCallBack : () -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        if (!Utils.isNetworkConnected(TweekabooApp.getContext())) {
            launch(Dispatchers.Main.immediate) { onDataLoadCallBack() }
            return@launch
        }

        //post userhash, and if returned status is false then perform logout
        val indeemoService = TweekabooApp.getIndeemoService()
        val response = try {
            indeemoService.isLoggedIn(userHash)
        } catch (e: IOException) {
            // A transport failure during the login check is handled the same way as having no
            // network.
            launch(Dispatchers.Main.immediate) { onDataLoadCallBack() }
            return@launch
        }
        when {
            !response.isSuccessful -> {
                //there was some failure while performing the call - maybe server returned 500 error?
                launch(Dispatchers.Main.immediate) { onDataLoadCallBack() }
            }
            // A null body or a null status does not count as logged out, so the comment fetch
            // still runs.
            response.body()?.status == false -> {
                //user has been logged out elsewhere
                launch(Dispatchers.Main.immediate) { application.forceLogoutUser() }
            }
            else -> {
                try {
                    //update cookies and fetch the entry comments
                    CookiesHelper.updateCookies(userHash) {
                        // On an Rx error the response is null, so a null body is passed on.
                        // Whether the callback is then reached is left to
                        // onEntryCommentsDataLoaded.
                        compositeDisposable.add(
                            TweekabooApp.getIndeemoService().getEntryComments(userHash, entryId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { response, _ ->
                                    onEntryCommentsDataLoaded(response?.body(), entryId) { onDataLoadCallBack() }
                                }
                        )
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown unchanged so the launched coroutine ends as
                    // cancelled. Other exceptions are not caught here.
                    println("Rethrowing CancellationException with original cause")
                    throw e
                }
            }
        }
    }
}
