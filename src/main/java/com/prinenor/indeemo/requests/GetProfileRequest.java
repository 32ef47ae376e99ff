/*
 * Loads a user's profile. The hash is captured at construction, which also logs once, and
 * loadDataFromNetwork logs again under the class name before returning getProfile's
 * ProfileResponseModel for that hash.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.ProfileResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetProfileRequest extends RetrofitSpiceRequest<ProfileResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String hash;

    public GetProfileRequest(String hash) {
        super(ProfileResponseModel.class, TweekabooApi.class);
        this.hash = hash;

        Log.i("Web", "Get Profile Request");
    }

    @Override
    public ProfileResponseModel loadDataFromNetwork() {
        Log.i(tag, "Calling Get Profile Web service");
        return getService().getProfile(this.hash);
    }

}
