/*
 * Asks the API's getAllAlbums call for the albums of the given session hash and returns the
 * AlbumResponseModel when RoboSpice executes the request.
 */
package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.AlbumResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AlbumGetAllRequest extends RetrofitSpiceRequest<AlbumResponseModel, TweekabooApi> {

	@SuppressWarnings("unused")
	private final String TAG = getClass().getSimpleName();
	
	private String hash;

	public AlbumGetAllRequest(String hash) {
		super(AlbumResponseModel.class, TweekabooApi.class);
		
		this.hash = hash;
	}
	
	@Override
	public AlbumResponseModel loadDataFromNetwork() throws Exception {
		return getService().getAllAlbums(hash);
	}
	
}
