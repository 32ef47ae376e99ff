/*
 * Marks everything as seen for a user. The constructor builds a body from the hash, and
 * loadDataFromNetwork posts it through markAllAsSeen and returns the BaseResponseModel.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import retrofit.mime.TypedString;

public class MarkAllSeenRequest extends RetrofitSpiceRequest<BaseResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String hash;
    private TypedString body;

    public MarkAllSeenRequest(String hash) {
        super(BaseResponseModel.class, TweekabooApi.class);
        this.hash = hash;

        // The hash is inserted unencoded, so a hash of abc yields the body hash=abc.
        this.body = new TypedString("hash=" + this.hash);
    }

    @Override
    public BaseResponseModel loadDataFromNetwork() {
        Log.d(tag, "Calling Mark All As Seen Web Service");
        return getService().markAllAsSeen(body);
    }
}
