/*
 * Turns the data-load callback into a suspend block for launch that just invokes it.
 */
package com.prinenor.indeemo.screens.main.presenter

import kotlinx.coroutines.CoroutineScope

internal fun notifyDataLoadedNestedLast(
    callBack: MainPresenter.OnDataLoadCallBack
): suspend CoroutineScope.() -> Unit = {
    callBack.mainPresenterOnDataLoadCallBack()
}
