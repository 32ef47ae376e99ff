/*
 * Accepts an invitation on behalf of a user. The constructor stores the three strings, and
 * loadDataFromNetwork passes them to acceptInvite in the order the constructor takes them: user
 * hash, relation type, invitation hash. The service's MsgOrErrorResponseModel is returned
 * unchanged.
 */
package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class InviteAcceptRequest extends RetrofitSpiceRequest<MsgOrErrorResponseModel, TweekabooApi> {

    private String invitationHash;
    private String relationType;
    private String userHash;

    public InviteAcceptRequest(String userHash, String relationType, String invitationHash) {
        super(MsgOrErrorResponseModel.class, TweekabooApi.class);
        this.userHash = userHash;
        this.relationType = relationType;
        this.invitationHash = invitationHash;
    }

    @Override
    public MsgOrErrorResponseModel loadDataFromNetwork() throws Exception {
        return getService().acceptInvite(this.userHash, this.relationType, this.invitationHash);
    }
}
