/*
 * Saves a new timezone offset to preferences only once the server accepts it. The response must be
 * successful, have a body and report a true status. Any other response leaves the stored offset
 * unchanged.
 */
package com.prinenor.indeemo.screens.main.activity

import com.prinenor.indeemo.models.ws.BaseResponseModel
import com.prinenor.indeemo.services.SharedPreferencesManager
import retrofit2.Response

class TimezoneOffsetResponseCallback(
    private val prefManager: SharedPreferencesManager,
    private val activity: MainActivity,
    private val newTimezoneOffset: Long
) :
    (Response<BaseResponseModel>) -> Unit {
    override fun invoke(response: Response<BaseResponseModel>) {

        // success
        if (response.isSuccessful && response.body() != null) {
            val status: Boolean = response.body()!!.status
            if (status) {
                prefManager.setTimezoneOffset(activity.applicationContext, newTimezoneOffset)
            }
        }
    }

}
