/*
 * Calls the API's removeChild with the child's id and the session hash. The id is copied from the
 * Child at construction, so later changes to that object don't affect the request.
 */
package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ChildRemoveRequest extends RetrofitSpiceRequest<MsgOrErrorResponseModel, TweekabooApi> {

	private final String tag = getClass().getSimpleName();
	
	private String hash;
	private Long childId;

	public ChildRemoveRequest(String hash, Child child) {
		super(MsgOrErrorResponseModel.class, TweekabooApi.class);
		
		this.hash = hash;
		this.childId = child.id;
	}

	@Override
	public MsgOrErrorResponseModel loadDataFromNetwork() throws Exception {
		return getService().removeChild(childId, hash);
	}

}
