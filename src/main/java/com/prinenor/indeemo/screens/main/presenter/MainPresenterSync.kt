/*
 * Runs the main screen's sync as a chain of suspending service calls: a network check, a login
 * check, profile tags, the localized and en_US task lists, then syncAll and a refresh of moment
 * ids. Every early return hands control back through onDataLoadCallBack, except a false login
 * status, which forces logout instead. Results go to the presenter's store and onDataLoaded
 * methods. The final moment-id request runs as an Rx stream held in the presenter's
 * compositeDisposable.
 */
package com.prinenor.indeemo.screens.main.presenter

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.models.SyncData
import com.prinenor.indeemo.services.IndeemoService
import com.prinenor.indeemo.util.CookiesHelper
import com.prinenor.indeemo.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Runs the full sync for MainPresenter.sync in the presenter's coroutine.
 */
internal suspend fun CoroutineScope.runSync(
    indeemoService: IndeemoService,
    userHash: String,
    presenter: MainPresenter,
    onDataLoadCallBack: () -> Unit
) = syncData(presenter, indeemoService, userHash, onDataLoadCallBack)

internal suspend fun CoroutineScope.syncData(
    presenter: MainPresenter,
    indeemoService: IndeemoService,
    userHash: String,
    onDataLoadCallBack: () -> Unit
) {
    // With no connection nothing is requested, but the callback is still launched on the main
    // dispatcher so the caller stops waiting.
    if (!Utils.isNetworkConnected(TweekabooApp.getContext())) {
        launch(Dispatchers.Main.immediate) {
            onDataLoadCallBack()
        }
        return
    }

    // Only IOException is caught here; any other failure from isLoggedIn goes on to the caller.
    val isLoggedInResponse = try {
        indeemoService.isLoggedIn(userHash)
    } catch (e: IOException) {
        launch(Dispatchers.Main.immediate) { onDataLoadCallBack() }
        return
    }
    if (!isLoggedInResponse.isSuccessful) {
        launch(Dispatchers.Main.immediate) { onDataLoadCallBack() }
        return
    }

    // A null body skips this check and the sync continues; only an explicit false status forces
    // logout, and no data-load callback follows.
    isLoggedInResponse.body()?.let { body ->
        if (body.status.not()) {
            launch(Dispatchers.Main.immediate) {
                presenter.application.forceLogoutUser()
            }
            return
        }
    }

    val getTagsProfile = indeemoService.getTagsProfile(userHash)
    if (getTagsProfile.isSuccessful) {
        presenter.storeProfileTags(getTagsProfile.body())
    }

    val getNativeTasklistResponse = indeemoService.getNativeTasklist(userHash)
    val getNonlocalizedNativeTasklistResponse =
        indeemoService.getNonlocalizedNativeTasklist(userHash, "en_US")
    // Both task lists must succeed; if either fails, nothing is stored and the sync carries on.
    if (getNativeTasklistResponse.isSuccessful && getNonlocalizedNativeTasklistResponse.isSuccessful) {
        presenter.storeNativeTasklist(
            getNativeTasklistResponse.body(),
            getNonlocalizedNativeTasklistResponse.body()
        )
    }

    try {
        val response: Response<SyncData> = TweekabooApp.getIndeemoService()
            .syncAll(userHash, 200, -60 * 60)

        // Unlike the earlier exits, these callbacks run directly on the calling coroutine's thread
        // rather than through launch on the main dispatcher.
        if (!response.isSuccessful || response.body() == null) {
            onDataLoadCallBack()
            return
        }

        if (response.body()?.result == null) {
            onDataLoadCallBack()
            return
        }

        TweekabooApp.getInstance().sharedPreferencesManager.setBlurFacesEnabled(
            TweekabooApp.getInstance().applicationContext,
            response.body()?.result?.blur_faces?.status ?: false
        )

        presenter.onDataLoaded(
            response.body(),
            userHash,
            AlwaysTrueCallback)

        CookiesHelper.updateCookies(userHash) {
            val getAllMomentsIds = TweekabooApp.getIndeemoService().getAllMomentsIds(userHash)
            // Local moments the server no longer lists are removed; the callback runs on the
            // main thread after success, an error or a failed status.
            presenter.compositeDisposable.add(
                getAllMomentsIds.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(EntriesIdsCallback(presenter, onDataLoadCallBack)::invoke)
            )
        }
    } catch (e: CancellationException) {
        // The rethrow lets cancellation reach the enclosing coroutine instead of ending the sync
        // as if it had finished normally.
        println("Rethrowing CancellationException with original cause")
        throw e
    }
}
