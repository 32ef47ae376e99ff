/*
 * Loads a user's recent Instagram photos as a RoboSpice request. The superclass call registers the
 * result model and the InstagramApi interface. loadDataFromNetwork then runs inside the spice
 * service and calls the Retrofit client that getService() returns.
 */
package com.prinenor.indeemo.requests.instagram;

import com.prinenor.indeemo.interfaces.InstagramApi;
import com.prinenor.indeemo.models.ws.instagram.InstagramRecentPhotosModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetRecentPhotosRequest extends RetrofitSpiceRequest<InstagramRecentPhotosModel, InstagramApi> {

    /**
     * Protected so the paged subclass can send the same user id and token.
     */
    protected long userId;
    protected String accessToken;

    public GetRecentPhotosRequest(long userId, String accessToken) {
        super(InstagramRecentPhotosModel.class, InstagramApi.class);
        this.userId = userId;
        this.accessToken = accessToken;
    }

    @Override
    public InstagramRecentPhotosModel loadDataFromNetwork() throws Exception {
        return getService().getRecentPhotos(userId, accessToken);
    }
}
