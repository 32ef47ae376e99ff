/*
 * Sends a hash and a Facebook access token to the updateFacebookToken web service and returns the
 * message-or-error response. The token is passed exactly as given to the constructor.
 */
package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdateFacebookTokenRequest extends RetrofitSpiceRequest<MsgOrErrorResponseModel, TweekabooApi> {

    private String hash;

    private String accessToken;

    public UpdateFacebookTokenRequest(String hash, String accessToken) {
        super(MsgOrErrorResponseModel.class, TweekabooApi.class);

        this.hash = hash;

        this.accessToken = accessToken;
    }

    /**
     * Runs on the request's worker thread, and any exception from the service call fails the
     * request.
     */
    @Override
    public MsgOrErrorResponseModel loadDataFromNetwork() throws Exception {
        return getService().updateFacebookToken(hash, accessToken);
    }
}
