/*
 * Calls the API's checkIfOnline endpoint with the session hash and returns its base response. The
 * hash is fixed at construction, and the call happens when RoboSpice executes the request.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CheckIfOnlineRequest extends RetrofitSpiceRequest<BaseResponseModel, TweekabooApi> {

	private final String tag = getClass().getSimpleName();
	private String hash;
	
	public CheckIfOnlineRequest(String hash) {
		super(BaseResponseModel.class, TweekabooApi.class);
		this.hash = hash;
	}
	
	@Override
	public BaseResponseModel loadDataFromNetwork() {
		Log.i(tag, "Calling CheckIfUserOnline Service");
		
		return getService().checkIfOnline(hash);
	}

}
