/*
 * Deletes one entry over the network. The constructor stores the user hash and entry id; when
 * RoboSpice runs the request, loadDataFromNetwork passes both to the service's deleteEntry call
 * and returns its MsgOrErrorResponseModel unchanged.
 */
package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class EntryDeleteRequest extends RetrofitSpiceRequest<MsgOrErrorResponseModel, TweekabooApi> {

    private String hash;
    private long   entryId;

    public EntryDeleteRequest(String hash, long entryId) {
        super(MsgOrErrorResponseModel.class, TweekabooApi.class);
        this.hash = hash;
        this.entryId = entryId;
    }

    @Override
    public MsgOrErrorResponseModel loadDataFromNetwork() throws Exception {
        return getService().deleteEntry(this.hash, this.entryId);
    }
}
