/*
 * Prunes local moments against a server id list: only a successful response with a non-null body
 * whose status is true makes the moment manager drop moments absent from entriesIds, and the
 * completion callback then runs in every case, errors included.
 */
package com.prinenor.indeemo.screens.main.presenter

import com.prinenor.indeemo.models.ws.EntriesIdsModel
import retrofit2.Response

internal class EntriesIdsCallback(
    private val presenter: MainPresenter,
    private val onDataLoadCallBack: () -> Unit
) : (Response<EntriesIdsModel>?, Throwable?) -> Unit {

    override fun invoke(response: Response<EntriesIdsModel>?, e: Throwable?) {
        if (
            response != null &&
            response.isSuccessful &&
            response.body() != null &&
            response.body()!!.status
        ) {
            presenter.momentManager?.removeMomentsNotFromIdList(response.body()!!.entriesIds.values())
        }
        onDataLoadCallBack()
    }
}
