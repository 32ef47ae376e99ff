/*
 * Logs a user out. The hash passed to the constructor is sent through the service's logout call
 * when RoboSpice runs loadDataFromNetwork, and the returned BaseResponseModel is passed back
 * unchanged.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class LogoutRequest extends RetrofitSpiceRequest<BaseResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String hash;

    public LogoutRequest(String hash) {
        super(BaseResponseModel.class, TweekabooApi.class);
        this.hash = hash;
    }

    @Override
    public BaseResponseModel loadDataFromNetwork() {
        Log.i(tag, "Calling Logout User Register Service");
        return getService().logout(this.hash);
    }
}
