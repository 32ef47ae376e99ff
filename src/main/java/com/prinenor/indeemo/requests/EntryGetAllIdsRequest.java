/*
 * Fetches the ids of all entries for a user. The hash given to the constructor is kept until
 * RoboSpice runs loadDataFromNetwork, which hands it to getAllMomentsIds and returns the resulting
 * EntriesIdsModel.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.EntriesIdsModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class EntryGetAllIdsRequest extends RetrofitSpiceRequest<EntriesIdsModel, TweekabooApi> {

    private String hash;

    public EntryGetAllIdsRequest(String hash) {
        super(EntriesIdsModel.class, TweekabooApi.class);
        this.hash = hash;

        Log.i("Web", "Get Profile Request");
    }

    @Override
    public EntriesIdsModel loadDataFromNetwork() throws Exception {
        return getService().getAllMomentsIds(this.hash);
    }
}
