/*
 * Checks connectivity and login state on the IO dispatcher, then fetches one entry's comments
 * through RxJava and gives the body to SyncManager to store comment notifications. Every outcome
 * except a forced logout ends by running the callback on the main dispatcher. The subscription is
 * added to the presenter's compositeDisposable.
 */
package com.prinenor.indeemo.screens.main.presenter

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.services.IndeemoService
import com.prinenor.indeemo.services.SyncManager
import com.prinenor.indeemo.util.CookiesHelper
import com.prinenor.indeemo.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.sql.SQLException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Runs the comment-notification sync of one entry for MainPresenter.syncCommentNotifications.
 */
internal fun runSyncCommentNotifications(
    indeemoService: IndeemoService,
    userHash: String,
    onDataLoadCallBack: MainPresenter.OnDataLoadCallBack,
    presenter: MainPresenter,
    entryId: Long
) = presenter.syncCommentNotifications(userHash, entryId, onDataLoadCallBack)

/**
 * Returns at once, since all work runs in a coroutine on Dispatchers.IO. Results reach the caller
 * only through onDataLoadCallBack or a forced logout.
 */
fun MainPresenter.syncCommentNotifications(userHash: String, entryId: Long, onDataLoadCallBack: MainPresenter.OnDataLoadCallBack) {
    val indeemoService = TweekabooApp.getIndeemoService()
    CoroutineScope(Dispatchers.IO).async {
        if (!Utils.isNetworkConnected(TweekabooApp.getContext())) {
            // When offline, every network call is skipped and completion is reported straight
            // away. Main.immediate runs without re-dispatching if the code is already on the main
            // thread.
            launch(Dispatchers.Main.immediate) { onDataLoadCallBack.mainPresenterOnDataLoadCallBack() }
            return@async
        }

        val response = try {
            // An IOException means the login check could not reach the server, and it is handled
            // the same way as being offline.
            indeemoService.isLoggedIn(userHash)
        } catch (e: IOException) {
            launch(Dispatchers.Main.immediate) { onDataLoadCallBack.mainPresenterOnDataLoadCallBack() }
            return@async
        }
        when {
            !response.isSuccessful -> {
                //there was some failure while performing the call - maybe server returned 500 error?
                launch(Dispatchers.Main.immediate) { onDataLoadCallBack.mainPresenterOnDataLoadCallBack() }
            }
            // A null body or a null status makes this comparison false, so only an explicit false
            // status logs the user out. Any other result falls through to the comment fetch.
            response.body()?.status == false -> {
                //user has been logged out elsewhere
                launch(Dispatchers.Main.immediate) { application.forceLogoutUser() }
            }
            else -> {
                try {
                    CookiesHelper.updateCookies(userHash) {
                        compositeDisposable.add(
                            TweekabooApp.getIndeemoService().getEntryComments(userHash, entryId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { response, _ ->
                                    val syncManager = SyncManager()
                                    // The subscriber gets either a response or an error. On error
                                    // the response is null, and only the callback in the else
                                    // branch runs.
                                    try {
                                        // An unsuccessful response that still has a body fires the
                                        // callback here, and its body is then also passed to the
                                        // sync below.
                                        if (response != null && !response.isSuccessful && response.body() != null) {
                                            CoroutineScope(Dispatchers.Main.immediate).launch { onDataLoadCallBack.mainPresenterOnDataLoadCallBack() }
                                        }

                                        //sync data in db up with the new stuff
                                        if (response != null) {
                                            val entryCommentsEnvelope = response.body()
                                            // The sync gets the body, which may be null, and a
                                            // completion block that reports back on the main
                                            // dispatcher.
                                            syncManager.syncCommentsNotifications(entryCommentsEnvelope, entryId) {
                                                CoroutineScope(Dispatchers.Main.immediate).launch { onDataLoadCallBack.mainPresenterOnDataLoadCallBack() }
                                            }
                                        } else {
                                            CoroutineScope(Dispatchers.Main.immediate).launch { onDataLoadCallBack.mainPresenterOnDataLoadCallBack() }
                                        }
                                    } catch (e: SQLException) {
                                        // A database failure during the sync still ends with the
                                        // callback, so the caller is not left waiting.
                                        CoroutineScope(Dispatchers.Main.immediate).launch { onDataLoadCallBack.mainPresenterOnDataLoadCallBack() }
                                    }
                                }
                        )
                    }
                } catch (e: CancellationException) {
                    // Only cancellation is caught, and it is rethrown so that the coroutine still
                    // ends as cancelled.
                    println("Rethrowing CancellationException with original cause")
                    throw e
                }
            }
        }
    }
}
