/*
 * Posts the device's timezone offset for a user hash through the TweekabooApi Retrofit service as
 * a RoboSpice request, returning the server's reply as a BaseResponseModel.
 */
package com.prinenor.indeemo.requests

import com.prinenor.indeemo.interfaces.TweekabooApi
import com.prinenor.indeemo.models.ws.BaseResponseModel
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest

/**
 * Sends devices timezone offset to the server.
 */
class SendTimezoneOffsetRequest(val userHash: String, val timezoneOffset: Long)
    : RetrofitSpiceRequest<BaseResponseModel, TweekabooApi>(BaseResponseModel::class.java, TweekabooApi::class.java)
{
    /**
     * @return the server's response.
     */
    override fun loadDataFromNetwork(): BaseResponseModel {
        // The offset is passed in decimal text form, e.g. 3600 becomes "3600".
        return service.sendTimezoneOffset(userHash, timezoneOffset.toString())
    }

}
