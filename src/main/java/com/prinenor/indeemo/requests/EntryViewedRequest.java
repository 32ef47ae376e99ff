/*
 * Marks a single entry as seen. The constructor prebuilds a form-style body holding the hash, and
 * loadDataFromNetwork later sends that body with the entry id through entryViewed, returning the
 * BaseResponseModel.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import retrofit.mime.TypedString;

public class EntryViewedRequest extends RetrofitSpiceRequest<BaseResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String entryId;
    private String hash;

    private TypedString body;

    public EntryViewedRequest(String hash, String entryId) {
        super(BaseResponseModel.class, TweekabooApi.class);
        this.entryId = entryId;
        this.hash = hash;

        // Built once at construction and inserted without encoding, so a hash of abc gives the
        // body hash=abc.
        body = new TypedString("hash=" + this.hash);
    }

    @Override
    public BaseResponseModel loadDataFromNetwork() {
        Log.i(tag, "Calling Mark entry/notification as seen");
        return getService().entryViewed(this.entryId, body);
    }
}
