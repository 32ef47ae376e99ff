package com.prinenor.indeemo.screens.main.presenter

import com.prinenor.indeemo.services.IndeemoService
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the notification sync for MainPresenter.syncNotifications in the presenter's coroutine.
 */
internal suspend fun CoroutineScope.runSyncNotifications(
    indeemoService: IndeemoService,
    userHash: String,
    presenter: MainPresenter,
    onDataLoadCallBack: MainPresenter.OnDataLoadCallBack
) = syncNotifications(indeemoService, userHash, presenter, onDataLoadCallBack)
