/*
 * Loads the children list for a user. The constructor stores the hash; when RoboSpice runs the
 * request, loadDataFromNetwork logs the call and returns whatever ChildrenResponseModel
 * getAllChildren gives back for that hash.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.ChildrenResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetChildrenRequest extends RetrofitSpiceRequest<ChildrenResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String hash;

    public GetChildrenRequest(String hash) {
        super(ChildrenResponseModel.class, TweekabooApi.class);
        this.hash = hash;
    }

    @Override
    public ChildrenResponseModel loadDataFromNetwork() {
        Log.i(tag, "Calling Get Children Web Service");
        return getService().getAllChildren(this.hash);
    }
}
