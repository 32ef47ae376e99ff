/*
 * Sends a hash and a GCM token to the updateGcmToken web service and returns the message-or-error
 * response. Both values are passed exactly as given to the constructor.
 */
package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdateGcmTokenRequest extends RetrofitSpiceRequest<MsgOrErrorResponseModel, TweekabooApi> {

    private String hash;

    private String token;

    public UpdateGcmTokenRequest(String hash, String token) {
        super(MsgOrErrorResponseModel.class, TweekabooApi.class);

        this.hash = hash;

        this.token = token;
    }

    @Override
    public MsgOrErrorResponseModel loadDataFromNetwork() throws Exception {
        return getService().updateGcmToken(hash, token);
    }
}
